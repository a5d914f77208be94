// Run by WebFragment.detectVideos through evaluateJavascript: the value of this expression is
// the page's <video> and <audio> elements as [{title, type, url}], type "video" or "audio", url
// the http(s) address the element plays (its current source, src or first <source>).
(function () {
    var found = [];
    var seen = {};
    var media = document.querySelectorAll('video, audio');
    for (var i = 0; i < media.length; i++) {
        var el = media[i];
        var source = el.querySelector('source[src]');
        var url = el.currentSrc || el.src || (source ? source.src : '');
        if (/^https?:/i.test(url) && !seen[url]) {
            seen[url] = true;
            found.push({title: el.title || document.title, type: el.tagName.toLowerCase(), url: url});
        }
    }
    return found;
})();
