/*
 * Wraps a decoded payload with a status code, and isSuccess is true only for code 0. Code -1 means
 * the payload is an error body, parsed as a protobuf Response into the inherited retCode and
 * retMsg fields.
 */
package com.elbebex.core.packet;

import com.protocol.server.common.response.pb.ResponseProto;
import com.google.protobuf.InvalidProtocolBufferException;
import com.bluefay.log.ExceptionReporter;
import com.elbebex.core.response.BaseResponse;

public final class PacketResponse extends BaseResponse {

    private int code = -1;

    public byte[] payload;

    public PacketResponse(int code, byte[] payload) {
        this.code = code;
        this.payload = payload;

        // A payload that fails to parse sets retCode to "-2" with a fixed message instead of
        // throwing.
        if (this.code == -1) {
            try {
                ResponseProto.Response resp = ResponseProto.Response.parseFrom(payload);
                if (resp != null) {
                    retCode = resp.retCode;
                    retMsg = resp.retMsg;
                }
            } catch (InvalidProtocolBufferException e) {
                ExceptionReporter.report(e);
                retCode = "-2";
                retMsg = "InvalidProtocolBufferException";
            }
        }
    }

    @Override
    public final boolean isSuccess() {
        return code == 0;
    }
}
