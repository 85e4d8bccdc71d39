// Stand-in for the progress-bar script the log page loads: every element whose class starts
// with "html5jp-progress" is drawn as a framed bar filled to its "to" percent, using the
// settings written in brackets in its class, e.g. [width:800;height:160;to:30;bar_bgc:#de3e95;].
window.addEventListener('load', function () {
	var els = document.getElementsByTagName('*');
	for (var i = 0; i < els.length; i++) {
		var m = /^html5jp-progress\s*\[([^\]]*)\]/.exec(els[i].className);
		if (m) {
			draw(els[i], settings(m[1]));
		}
	}

	function settings(text) {
		var s = {};
		text.split(';').forEach(function (pair) {
			var kv = pair.split(':');
			if (kv.length == 2) {
				s[kv[0].trim()] = kv[1].trim();
			}
		});
		return s;
	}

	function draw(el, s) {
		var to = Math.max(0, Math.min(100, parseFloat(s.to) || 0));
		var frame = document.createElement('div');
		frame.style.width = (s.width || 200) + 'px';
		frame.style.height = (s.height || 20) + 'px';
		frame.style.boxSizing = 'border-box';
		frame.style.borderStyle = 'solid';
		frame.style.borderWidth = (s.frm_bdw || 1) + 'px';
		frame.style.borderColor = [s.frm_bdtc, s.frm_bdrc, s.frm_bdbc, s.frm_bdlc].join(' ');
		frame.style.textAlign = 'left';
		var bar = document.createElement('div');
		bar.style.width = to + '%';
		bar.style.height = '100%';
		bar.style.background = s.bar_bgc || '#888888';
		frame.appendChild(bar);
		el.appendChild(frame);
	}
});
