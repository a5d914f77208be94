// Run by MixedWebViewClient.onPageFinished through evaluateJavascript while the developer page's
// "load time" switch is on: shows the page's load time (navigation start to load end, from the
// page's performance timing) in a small box at the page's bottom left.
(function () {
    var timing = window.performance && window.performance.timing;
    if (!timing || !document.body) {
        return;
    }
    var ms = (timing.loadEventEnd || Date.now()) - timing.navigationStart;
    var box = document.getElementById('load_time_box') || document.createElement('div');
    box.id = 'load_time_box';
    box.style.cssText = 'position:fixed;left:8px;bottom:8px;z-index:2147483647;padding:4px 8px;'
            + 'background:rgba(0,0,0,0.7);color:#fff;font:12px sans-serif;border-radius:4px';
    box.textContent = 'Load time: ' + ms + ' ms';
    document.body.appendChild(box);
})();
