/*
 * Presents an IWebResponse as a platform WebResourceResponse, so a listener's response can be
 * returned to the system WebView. It runs in one of two modes, chosen by the constructor. With a
 * delegate, every getter and setter goes to the delegate. Without one, they use the platform
 * fields set by the superclass.
 */
package com.elbebex.webviewsdk.webview_compats.adapter.System;

import android.webkit.WebResourceResponse;

import com.elbebex.webviewsdk.webview_compats.IWebResponse;

import java.io.InputStream;

public final class ResourceResponseWrapper extends WebResourceResponse implements IWebResponse {

    /**
     * When null, the instance is in plain mode and the inherited platform fields hold the
     * response.
     */
    private IWebResponse delegate;

    public ResourceResponseWrapper(IWebResponse delegate) {
        // The superclass fields stay null here and are never read, because every accessor is
        // routed to the delegate instead.
        super(null, null, null);
        // A null delegate would quietly switch to plain mode with an all-null response, so it is
        // rejected.
        if (delegate == null)
            throw new IllegalArgumentException("IWebResourceResponse is null");
        this.delegate = delegate;
    }

    public ResourceResponseWrapper(String mimeType, String encoding,
                                   InputStream data) {
        // Plain mode: delegate stays null, so every accessor falls through to the values given
        // here.
        super(mimeType, encoding, data);
    }

    /** {@inheritDoc} */
    @Override
    public final InputStream getData() {
        // The same delegate-or-super choice is repeated in each accessor below.
        if (delegate != null) {
            return delegate.getData();
        }
        return super.getData();
    }

    /** {@inheritDoc} */
    @Override
    public final String getEncoding() {
        if (delegate != null) {
            return delegate.getEncoding();
        }
        return super.getEncoding();
    }

    /** {@inheritDoc} */
    @Override
    public final String getMimeType() {
        if (delegate != null) {
            return delegate.getMimeType();
        }
        return super.getMimeType();
    }

    /** {@inheritDoc} */
    @Override
    public final void setData(InputStream data) {
        if (delegate != null) {
            delegate.setData(data);
        } else {
            super.setData(data);
        }
    }

    /** {@inheritDoc} */
    @Override
    public final void setEncoding(String encoding) {
        if (delegate != null) {
            delegate.setEncoding(encoding);
        } else {
            super.setEncoding(encoding);
        }
    }

    /** {@inheritDoc} */
    @Override
    public final void setMimeType(String mimeType) {
        if (delegate != null) {
            delegate.setMimeType(mimeType);
        } else {
            super.setMimeType(mimeType);
        }
    }
}
