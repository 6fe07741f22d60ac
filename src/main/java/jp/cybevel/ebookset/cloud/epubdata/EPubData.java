package jp.cybevel.ebookset.cloud.epubdata;

/**
 * EPUBビューアが本文のWebViewに入れるJavaScript.
 *
 * Each builder returns only function declarations, so that loadUrl("javascript:" + ...) evaluates
 * to undefined and leaves the page in place; the viewers then call the functions by name. The
 * sources hold no "%" (javascript: URLs are percent-decoded) and no line breaks (URLs drop them).
 *
 * Page layout: horiPageSplit() lays the body out in columns of w CSS px, so that page k of the file
 * is at scrollX = k * screen width; vertiPageSplit() does the same for vertical writing, where the
 * columns follow each other downwards every h CSS px. Search reports "x,y,text;..." with x and y
 * the document position (CSS px) of each hit.
 */
public class EPubData {

	/** WebViewのロード後に行う処理 */
	public static enum JS_LOAD_TYPE {
		SKIP, PRE_START, LIST, LIST_ONLY_PAGE, NORMAL, PAGING, PAGING_CHECK, SEARCH, SEARCH_VIEW
	}

	/** ページめくり中に背景に置く画面画像の透明度 (0..255) */
	public static final int ANI_TRNAS_VALUE = 200;

	/** 余白 (CSS px): left and right, top and bottom of each page */
	static final int PAD_W = 16;
	/**
	 * PAD_W and PAD_H are each doubled into the column gaps below, so page k still starts at k
	 * times the page size.
	 */
	static final int PAD_H = 12;

	/**
	 * decodeURI throws on a malformed escape such as a lone "%"; the raw string is then used as it
	 * stands.
	 */
	private static final String DEC_JS = "function epubDec(s){try{return decodeURI(s);}catch(e){return s;}}";

	// the src of an audio or video element as a path from the page's folder: "./x" or "/x", "/../x"
	private static final String REL_JS = DEC_JS
			+ "function epubRel(e){var s=e.getAttribute('src');if(!s){e=e.querySelector('source');s=e?e.getAttribute('src'):'';}"
			+ "if(!s)return '';s=epubDec(s);return s.indexOf('./')==0?s:'/'+s;}";

	// the body as columns: c px wide with g px between them, each page W x H with the padding around
	private static final String COLS_JS = "function epubCols(b,W,H,c,g){var s=b.style;s.margin='0';s.padding='" + PAD_H + "px " + PAD_W
			+ "px';s.boxSizing='border-box';s.width=W+'px';s.height=H+'px';s.wordWrap='break-word';"
			+ "s.webkitColumnWidth=s.columnWidth=c+'px';s.webkitColumnGap=s.columnGap=g+'px';s.columnFill='auto';void b.offsetWidth;}";

	// pages of the split file: its width (v=0) or height (v=1) over the page size
	private static final String PAGES_JS = "function epubPages(v){var d=document.documentElement,b=document.body,"
			+ "p=v?(window.epubPH||window.innerHeight):(window.epubPW||window.innerWidth),"
			+ "s=v?Math.max(d.scrollHeight,b.scrollHeight):Math.max(d.scrollWidth,b.scrollWidth);return Math.max(1,Math.round(s/p));}";

	// a file that is one picture and no text: the picture's path as written in the file, else ""
	private static final String SINGLE_IMG_JS = DEC_JS
			+ "function epubSingleImg(){var b=document.body,l=document.querySelectorAll('img,image'),e;"
			+ "if(l.length!=1||(b.textContent||'').replace(/\\s/g,'')!='')return '';"
			+ "e=l[0];e=e.getAttribute('src')||e.getAttribute('xlink:href')||e.getAttribute('href');return e?epubDec(e):'';}";

	// marks every hit of t (case-insensitive) and returns [span, text around it] for each
	private static final String HIGHLIGHT_JS = "function epubHl(t){var r=[],l=t?t.toLowerCase():'',a=[],w,n,m,s,v,k,ks,q,i,j;if(!l)return r;"
			+ "w=document.createTreeWalker(document.body,4,null,false);while((n=w.nextNode()))a.push(n);"
			+ "for(i=0;i<a.length;i++){n=a[i];m=n.parentNode;if(/^(script|style)$/i.test(m.nodeName)||(m.namespaceURI||'').indexOf('svg')>-1)continue;"
			+ "v=n.nodeValue;ks=[];q=r.length;k=v.toLowerCase().indexOf(l);while(k>-1){ks.push(k);k=v.toLowerCase().indexOf(l,k+l.length);}"
			+ "for(j=ks.length-1;j>-1;j--){k=ks[j];m=n.splitText(k);m.splitText(l.length);s=document.createElement('span');"
			+ "s.style.backgroundColor='yellow';m.parentNode.replaceChild(s,m);s.appendChild(m);"
			+ "r.splice(q,0,[s,v.substring(Math.max(0,k-20),k+l.length+20)]);}}return r;}";

	/** imgAdjust(): 画像を1ページに収める */
	public static String getImgAdjustJs() {
		// Pictures are limited to 40 px less than the window. An img gets width and height auto so
		// the max limits scale it by its aspect ratio, not its size attributes.
		return "function imgAdjust(){var w=window.innerWidth-40,h=window.innerHeight-40,l=document.querySelectorAll('img,svg,video'),i,s;"
				+ "for(i=0;i<l.length;i++){s=l[i].style;s.maxWidth=w+'px';s.maxHeight=h+'px';"
				+ "if(l[i].nodeName.toLowerCase()=='img'){s.width='auto';s.height='auto';}}}";
	}

	/** horiPageSplit(): 横書きのページ分割, pages of w x h CSS px side by side */
	public static String getHoriPageSplitJs(int w, int h) {
		// Column width W-2*PAD_W plus gap 2*PAD_W equals W, so each column starts one page after
		// the previous: W=360 gives 328 + 32 = 360. Reading offsetWidth forces layout, so a page
		// count taken afterwards sees the columns.
		return COLS_JS + "function horiPageSplit(){var d=document.documentElement,W=" + w + ",H=" + h + ";window.epubPW=W;window.epubPH=H;"
				+ "d.style.margin='0';d.style.padding='0';d.style.height=H+'px';epubCols(document.body,W,H,W-" + (PAD_W * 2) + ","
				+ (PAD_W * 2) + ");}";
	}

	/** vertiPageSplit(): 縦書きのページ分割, pages of w x h CSS px one below the other */
	public static String getVertiPageSplitJs(int w, int h) {
		// The same rule downwards: H=640 gives columns 616 px high with 24 px gaps, one every 640
		// px.
		return COLS_JS + "function vertiPageSplit(){var d=document.documentElement,W=" + w + ",H=" + h + ";window.epubPW=W;window.epubPH=H;"
				+ "d.style.margin='0';d.style.padding='0';d.style.width=W+'px';epubCols(document.body,W,H,H-" + (PAD_H * 2) + ","
				+ (PAD_H * 2) + ");}";
	}

	/** vertiPageSplit() for a file that pages as one: the same layout, which then has one column */
	public static String getVertiPageSplitJsOnePage(int w, int h) {
		return getVertiPageSplitJs(w, h);
	}

	/** horiPageCountJs(): ページ数を jshandler.jsPagingEnd(count) で返す */
	public static String getHoriPageCountJs() {
		// The page count is the scrolled size over the split's page size, or over the window size
		// when no split ran. Rounding absorbs a stray pixel and the result is at least 1: 1080 /
		// 360 gives 3.
		return PAGES_JS + "function horiPageCountJs(){jshandler.jsPagingEnd(String(epubPages(0)));}";
	}

	/** vertiPageCountJs(): 縦書きのページ数を jshandler.jsPagingEnd(count) で返す */
	public static String getVertiPageCountJs() {
		return PAGES_JS + "function vertiPageCountJs(){jshandler.jsPagingEnd(String(epubPages(1)));}";
	}

	/** horiCheckCount(): 画像1枚だけのファイルは jshandler.jsPagingEndSingle(画像), それ以外はページ数 */
	public static String getHoriPageCountCheckImgJs() {
		// A file counts as one picture only when it has exactly one img or SVG image and no text
		// once whitespace is dropped.
		return getHoriPageCountJs() + SINGLE_IMG_JS
				+ "function horiCheckCount(){var s=epubSingleImg();if(s)jshandler.jsPagingEndSingle(s);else horiPageCountJs();}";
	}

	/** vertCheckCount(): the same for vertical writing */
	public static String getVertiPageCountCheckImgJs() {
		return getVertiPageCountJs() + SINGLE_IMG_JS
				+ "function vertCheckCount(){var s=epubSingleImg();if(s)jshandler.jsPagingEndSingle(s);else vertiPageCountJs();}";
	}

	/**
	 * MyApp_HighlightAllOccurencesOfString(text): 検索. Marks every hit and always answers
	 * jshandler.jsSearchEnd("x,y,text;..."), empty when nothing was found. startHighlight(text) marks
	 * the hits and answers jshandler.endHighlight().
	 */
	public static String getSearchJs() {
		// All text nodes are collected before any is split. Each node's hits are wrapped from last
		// to first so earlier offsets stay valid, and splicing at the node's start keeps results
		// in document order. A search resumes after the previous hit, so "aa" counts once in
		// "aaa". ";" and line breaks become spaces because ";" separates entries.
		return HIGHLIGHT_JS + "function MyApp_HighlightAllOccurencesOfString(t){var r=epubHl(t),a=[],i,b;for(i=0;i<r.length;i++){"
				+ "b=r[i][0].getBoundingClientRect();a.push(Math.round(b.left+window.scrollX)+','+Math.round(b.top+window.scrollY)+','"
				+ "+r[i][1].replace(/[;\\r\\n\\t]/g,' '));}jshandler.jsSearchEnd(a.join(';'));}"
				+ "function startHighlight(t){epubHl(t);jshandler.endHighlight();}";
	}

	/** 縦書きの検索: the positions are reported the same way; the viewer reads y instead of x */
	public static String getSearchVertiJs() {
		return getSearchJs();
	}

	/** checkMeta(): viewport metaの内容 ("width=595, height=842"), or "" */
	public static String getCheckMetaJs() {
		return "function checkMeta(){var m=document.querySelector('meta[name=viewport]');return m?m.getAttribute('content'):'';}";
	}

	/** checkAudio(): ページの最初の音声 (path from the page's folder), or "" */
	public static String getCheckAudioJs() {
		return REL_JS + "function checkAudio(){var e=document.querySelector('audio');return e?epubRel(e):'';}";
	}

	/** checkVideo(): 動画は再生ボタンで jshandler.playVideo(path) に渡す (played outside the WebView) */
	public static String getCheckVideoJs() {
		// Playback is stopped at once and the path goes to the app.
		return REL_JS + "function checkVideo(){var l=document.querySelectorAll('video'),i;for(i=0;i<l.length;i++){l[i].controls=true;"
				+ "l[i].onplay=function(){this.pause();jshandler.playVideo(epubRel(this));};}}";
	}

	/** normalEnd(): ページ表示の終わり, jshandler.jsNormalEnd(viewport, audio). Needs checkMeta, checkAudio and checkVideo. */
	public static String getNormalEnd() {
		return "function normalEnd(){checkVideo();jshandler.jsNormalEnd(checkMeta(),checkAudio());}";
	}

	/** listEnd(): 目次から開いたページの終わり, jshandler.jsListEnd(viewport, audio). Needs checkAudio and checkVideo. */
	public static String getListEnd() {
		return getCheckMetaJs() + "function listEnd(){checkVideo();jshandler.jsListEnd(checkMeta(),checkAudio());}";
	}

	/** getStyle(element, property): 計算済みのスタイル値 (or its "-" prefixed form), or "" */
	public static String getStyleJs() {
		return "function getStyle(e,p){var s=window.getComputedStyle(e,null);return s?(s.getPropertyValue(p)||s.getPropertyValue('-'+p)):'';}";
	}
}
