/*
 * Handles long presses in the browser in two stages. While the address bar shows a mobile Facebook
 * page, it first injects three scripts into the WebView. These scripts attach onContextMenu
 * handlers that call Src.iPhoto to photo containers and to merged post text. It then decides
 * whether the app's link menu should open, using the WebView hit test and the focused link's url
 * and title. All state it reads and writes lives in public MainActivity fields, and every return
 * path reports the press as not consumed.
 */
package app.ui.listeners;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;

import com.multitasking.ifbrowser.MainActivity;

/**
 * Keeps no state of its own beyond the activity reference, so one instance can serve repeated
 * presses.
 */
public class LongPressListener implements View.OnLongClickListener {
    /**
     * Activity whose address bar, WebView, link popup and link-menu fields this listener reads and
     * overwrites on every press.
     */
    public final MainActivity activity;

    public LongPressListener(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * The scripts are injected on every long press of a matching page, even when that press only
     * dismisses the popup. Handlers therefore also reach photo and text elements the page added
     * since the previous press.
     */
    @Override
    public boolean onLongClick(View v) {
        // A null view skips everything, including the flag resets below, and falls through to
        // return false.
        if (v != null) {

            // image long press=====================================================================
            try {
                // The prefix test uses the typed address-bar text rather than webView.getUrl().
                // The try keeps a Java-side failure here from blocking the link-menu logic below.
                // Each style block assumes its matched elements carry a style attribute: a missing
                // one makes atrib.indexOf throw, which ends that script at that point. Such
                // JavaScript errors stay in the page and never reach this catch.
                if (activity.urlField.getText().toString().startsWith("https://m.facebook.com")) {
                    // Builds a script that walks a fixed list of photo class names, plus every img
                    // tag, and takes each URL containing '.jpg'. A space-separated class string
                    // matches only elements carrying every listed class. For each such URL it sets
                    // onContextMenu on el.parentElement.parentElement.parentNode to call
                    // Src.iPhoto with it. Most blocks cut the URL out of the inline style. For 'x:
                    // url("a.jpg")' the ' url(' match is at 2 and the first ')' at 14, so
                    // substring(8, 13) skips ' url(' plus the opening quote and stops before the
                    // closing quote, giving a.jpg. Plain img tags use their src attribute instead.
                    final String js = "javascript:(function() { " +
                            "var jsonsrc=null;" +
                            "var els = document.getElementsByClassName('img _lt3 _4s0y');" +
                            "var elLength = els.length;" +
                            "if(elLength>0){" +
                            "for(var i=0;i<elLength; i++){" +
                            "var el=els[i];" +
                            "if(typeof(el)!=='undefined' && el){" +
                            "var atrib = el.getAttribute('style');" +
                            "var pos0 = atrib.indexOf(' url(');" +
                            "if(pos0>-1){" +
                            "var pos = atrib.indexOf(')');" +
                            "if(pos-1>=pos0+6){" +
                            "jsonsrc = atrib.substring(pos0+6,pos-1);" +
                            "jsonsrc = jsonsrc.replace(/\\\\/g,'');" +
                            "jsonsrc = jsonsrc.replace(/3a /g,':');" +
                            "jsonsrc = jsonsrc.replace(/26 /g,'&');" +
                            "jsonsrc = jsonsrc.replace(/3d /g,'=');" +
                            "if(typeof(jsonsrc)!=='undefined' && jsonsrc && jsonsrc.indexOf('.jpg') > -1){" +
                            "var el0 =el.parentElement;" +
                            "el0.parentElement.parentNode.setAttribute('onContextMenu', 'Src.iPhoto(\"'+jsonsrc+'\");');" +
                            "}" +
                            "}" +
                            "}" +
                            "}" +
                            "}" +
                            "}" +
                            //cover photo
                            "var elk=document.getElementsByClassName('img coverPhoto _403j')[0];" +
                            "if(typeof(elk)!=='undefined' && elk){" +
                            "var atrib = elk.getAttribute('style');" +
                            "var pos0 = atrib.indexOf(' url(');" +
                            "if(pos0>-1){" +
                            "var pos = atrib.indexOf(')');" +
                            "if(pos-1>=pos0+6){" +
                            "jsonsrc = atrib.substring(pos0+6,pos-1);" +
                            "if(typeof(jsonsrc)!=='undefined' && jsonsrc && jsonsrc.indexOf('.jpg') > -1){" +
                            "var el0 =elk.parentElement;" +
                            "el0.parentElement.parentNode.setAttribute('onContextMenu', 'Src.iPhoto(\"'+jsonsrc+'\");');" +
                            "}" +
                            "}" +
                            "}" +
                            "}" +
                            "elk=document.getElementsByClassName('img _4s0y')[0];" +
                            "if(typeof(elk)!=='undefined' && elk){" +
                            "var atrib = elk.getAttribute('style');" +
                            "var pos0 = atrib.indexOf(' url(');" +
                            "if(pos0>-1){" +
                            "var pos = atrib.indexOf(')');" +
                            "if(pos-1>=pos0+6){" +
                            "jsonsrc = atrib.substring(pos0+6,pos-1);" +
                            "jsonsrc = jsonsrc.replace(/\\\\/g,'');" +
                            "jsonsrc = jsonsrc.replace(/3a /g,':');" +
                            "jsonsrc = jsonsrc.replace(/26 /g,'&');" +
                            "jsonsrc = jsonsrc.replace(/3d /g,'=');" +
                            "if(typeof(jsonsrc)!=='undefined' && jsonsrc && jsonsrc.indexOf('.jpg') > -1){" +
                            "var el0 =elk.parentElement;" +
                            "el0.parentElement.parentNode.setAttribute('onContextMenu', 'Src.iPhoto(\"'+jsonsrc+'\");');" +
                            "}" +
                            "}" +
                            "}" +
                            "}" +
                            "els = document.getElementsByClassName('img img _2sxw');" +
                            "elLength = els.length;" +
                            "if(elLength>0){" +
                            "for(var i=0;i<elLength; i++){" +
                            "var el=els[i];" +
                            "if(typeof(el)!=='undefined' && el){" +
                            "var jsonData = JSON.parse(el.getAttribute('data-store'));" +
                            "if(typeof(jsonData)!=='undefined' && jsonData){" +
                            "jsonsrc = jsonData['imgsrc'];" +
                            "var el0 =el.parentElement;" +
                            "el0.parentElement.parentNode.setAttribute('onContextMenu', 'Src.iPhoto(\"'+jsonsrc+'\");');" +
                            "}else{" +
                            "var atrib = el.getAttribute('style');" +
                            "var pos0 = atrib.indexOf(' url(');" +
                            "if(pos0>-1){" +
                            "var pos = atrib.indexOf(')');" +
                            "if(pos-1>=pos0+6){" +
                            "jsonsrc = atrib.substring(pos0+6,pos-1);" +
                            "jsonsrc = jsonsrc.replace(/\\\\/g,'');" +
                            "jsonsrc = jsonsrc.replace(/3a /g,':');" +
                            "jsonsrc = jsonsrc.replace(/26 /g,'&');" +
                            "jsonsrc = jsonsrc.replace(/3d /g,'=');" +
                            "if(typeof(jsonsrc)!=='undefined' && jsonsrc && jsonsrc.indexOf('.jpg') > -1){" +
                            "var el0 =el.parentElement;" +
                            "el0.parentElement.parentNode.setAttribute('onContextMenu', 'Src.iPhoto(\"'+jsonsrc+'\");');" +
                            "}" +
                            "}" +
                            "}" +
                            "}" +
                            "}" +
                            "}" +
                            "}" +
                            "els = document.getElementsByTagName('img');" +
                            "elLength = els.length;" +
                            "if(elLength>0){" +
                            "for(var i=0;i<elLength; i++){" +
                            "var el=els[i];" +
                            "if(typeof(el)!=='undefined' && el){" +
                            "jsonsrc = el.getAttribute('src');" +
                            "if(typeof(jsonsrc)!=='undefined' && jsonsrc && jsonsrc.indexOf('.jpg') > -1){" +
                            "var el0 =el.parentElement;" +
                            "el0.parentElement.parentNode.setAttribute('onContextMenu', 'Src.iPhoto(\"'+jsonsrc+'\");');" +
                            "}" +
                            "}" +
                            "}" +
                            "}" +
                            "els = document.getElementsByClassName('img _5sgi img _2sxw');" +
                            "elLength = els.length;" +
                            "if(elLength>0){" +
                            "for(var i=0;i<elLength; i++){" +
                            "var el=els[i];" +
                            "if(typeof(el)!=='undefined' && el){" +
                            "var atrib = el.getAttribute('style');" +
                            "var pos0 = atrib.indexOf(' url(');" +
                            "if(pos0>-1){" +
                            "var pos = atrib.indexOf(')');" +
                            "if(pos-1>=pos0+6){" +
                            "jsonsrc = atrib.substring(pos0+6,pos-1);" +
                            "jsonsrc = jsonsrc.replace(/\\\\/g,'');" +
                            "jsonsrc = jsonsrc.replace(/3a /g,':');" +
                            "jsonsrc = jsonsrc.replace(/26 /g,'&');" +
                            "jsonsrc = jsonsrc.replace(/3d /g,'=');" +
                            "if(typeof(jsonsrc)!=='undefined' && jsonsrc && jsonsrc.indexOf('.jpg') > -1){" +
                            "var el0 =el.parentElement;" +
                            "el0.parentElement.parentNode.setAttribute('onContextMenu', 'Src.iPhoto(\"'+jsonsrc+'\");');" +
                            "}" +
                            "}" +
                            "}" +
                            "}" +
                            "}" +
                            "}" +
                            "els = document.getElementsByClassName('img img _2sxw _4s0y');" +
                            "elLength = els.length;" +
                            "if(elLength>0){" +
                            "for(var i=0;i<elLength; i++){" +
                            "var el=els[i];" +
                            "if(typeof(el)!=='undefined' && el){" +
                            "var atrib = el.getAttribute('style');" +
                            "var pos0 = atrib.indexOf(' url(');" +
                            "if(pos0>-1){" +
                            "var pos = atrib.indexOf(')');" +
                            "if(pos-1>=pos0+6){" +
                            "jsonsrc = atrib.substring(pos0+6,pos-1);" +
                            "jsonsrc = jsonsrc.replace(/\\\\/g,'');" +
                            "jsonsrc = jsonsrc.replace(/3a /g,':');" +
                            "jsonsrc = jsonsrc.replace(/26 /g,'&');" +
                            "jsonsrc = jsonsrc.replace(/3d /g,'=');" +
                            "if(typeof(jsonsrc)!=='undefined' && jsonsrc && jsonsrc.indexOf('.jpg') > -1){" +
                            "var el0 =el.parentElement;" +
                            "el0.parentElement.parentNode.setAttribute('onContextMenu', 'Src.iPhoto(\"'+jsonsrc+'\");');" +
                            "}" +
                            "}" +
                            "}" +
                            "}" +
                            "}" +
                            "}" +
                            "els = document.getElementsByClassName('img _213o img _2sxw _4s0y');" +
                            "elLength = els.length;" +
                            "if(elLength>0){" +
                            "for(var i=0;i<elLength; i++){" +
                            "var el=els[i];" +
                            "if(typeof(el)!=='undefined' && el){" +
                            "var atrib = el.getAttribute('style');" +
                            "var pos0 = atrib.indexOf(' url(');" +
                            "if(pos0>-1){" +
                            "var pos = atrib.indexOf(')');" +
                            "if(pos-1>=pos0+6){" +
                            "jsonsrc = atrib.substring(pos0+6,pos-1);" +
                            "jsonsrc = jsonsrc.replace(/\\\\/g,'');" +
                            "jsonsrc = jsonsrc.replace(/3a /g,':');" +
                            "jsonsrc = jsonsrc.replace(/26 /g,'&');" +
                            "jsonsrc = jsonsrc.replace(/3d /g,'=');" +
                            "if(typeof(jsonsrc)!=='undefined' && jsonsrc && jsonsrc.indexOf('.jpg') > -1){" +
                            "var el0 =el.parentElement;" +
                            "el0.parentElement.parentNode.setAttribute('onContextMenu', 'Src.iPhoto(\"'+jsonsrc+'\");');" +
                            "}" +
                            "}" +
                            "}" +
                            "}" +
                            "}" +
                            "}" +
                            "els = document.getElementsByClassName('img _2b1w img _2sxw');" +
                            "elLength = els.length;" +
                            "if(elLength>0){" +
                            "for(var i=0;i<elLength; i++){" +
                            "var el=els[i];" +
                            "if(typeof(el)!=='undefined' && el){" +
                            "var atrib = el.getAttribute('style');" +
                            "var pos0 = atrib.indexOf(' url(');" +
                            "if(pos0>-1){" +
                            "var pos = atrib.indexOf(')');" +
                            "if(pos-1>=pos0+6){" +
                            "jsonsrc = atrib.substring(pos0+6,pos-1);" +
                            "jsonsrc = jsonsrc.replace(/\\\\/g,'');" +
                            "jsonsrc = jsonsrc.replace(/3a /g,':');" +
                            "jsonsrc = jsonsrc.replace(/26 /g,'&');" +
                            "jsonsrc = jsonsrc.replace(/3d /g,'=');" +
                            "if(typeof(jsonsrc)!=='undefined' && jsonsrc && jsonsrc.indexOf('.jpg') > -1){" +
                            "var el0 =el.parentElement;" +
                            "el0.parentElement.parentNode.setAttribute('onContextMenu', 'Src.iPhoto(\"'+jsonsrc+'\");');" +
                            "}" +
                            "}" +
                            "}" +
                            "}" +
                            "}" +
                            "}" +
                            "els = document.getElementsByClassName('img _5sgi img _2sxw _4s0y');" +
                            "elLength = els.length;" +
                            "if(elLength>0){" +
                            "for(var i=0;i<elLength; i++){" +
                            "var el=els[i];" +
                            "if(typeof(el)!=='undefined' && el){" +
                            "var atrib = el.getAttribute('style');" +
                            "var pos0 = atrib.indexOf(' url(');" +
                            "var pos = atrib.indexOf(')');" +
                            "if(pos0>-1 && pos-1>=pos0+6){" +
                            "jsonsrc = atrib.substring(pos0+6,pos-1);" +
                            "jsonsrc = jsonsrc.replace(/\\\\/g,'');" +
                            "jsonsrc = jsonsrc.replace(/3a /g,':');" +
                            "jsonsrc = jsonsrc.replace(/26 /g,'&');" +
                            "jsonsrc = jsonsrc.replace(/3d /g,'=');" +
                            "if(typeof(jsonsrc)!=='undefined' && jsonsrc && jsonsrc.indexOf('.jpg') > -1){" +
                            "var el0 =el.parentElement;" +
                            "el0.parentElement.parentNode.setAttribute('onContextMenu', 'Src.iPhoto(\"'+jsonsrc+'\");');" +
                            "}" +
                            "}" +
                            "}" +
                            "}" +
                            "}" +
                            "els = document.getElementsByClassName('_1-sh');" +
                            "elLength = els.length;" +
                            "if(elLength>0){" +
                            "for(var i=0;i<elLength; i++){" +
                            "var el=els[i];" +
                            "if(typeof(el)!=='undefined' && el){" +
                            "var atrib = el.getAttribute('style');" +
                            "var pos0 = atrib.indexOf('url(');" +
                            "if(pos0>-1){" +
                            "var pos = atrib.indexOf(')');" +
                            "if(pos>=pos0+4){" +
                            "jsonsrc = atrib.substring(pos0+4,pos);" +
                            "if(typeof(jsonsrc)!=='undefined' && jsonsrc && jsonsrc.indexOf('.jpg') > -1){" +
                            "var el0 =el.parentElement;" +
                            "el0.parentElement.parentNode.setAttribute('onContextMenu', 'Src.iPhoto(\"'+jsonsrc+'\");');" +
                            "}" +
                            "}" +
                            "}" +
                            "}" +
                            "}" +
                            "}" +
                            "els = document.getElementsByClassName('img _6m41 profpic');" +
                            "elLength = els.length;" +
                            "if(elLength>0){" +
                            "for(var i=0;i<elLength; i++){" +
                            "var el=els[i];" +
                            "if(typeof(el)!=='undefined' && el){" +
                            "var atrib = el.getAttribute('style');" +
                            "var pos0 = atrib.indexOf(' url(');" +
                            "if(pos0>-1){" +
                            "var pos = atrib.indexOf(')');" +
                            "if(pos-1>=pos0+6){" +
                            "jsonsrc = atrib.substring(pos0+6,pos-1);" +
                            "jsonsrc = jsonsrc.replace(/\\\\/g,'');" +
                            "jsonsrc = jsonsrc.replace(/3a /g,':');" +
                            "jsonsrc = jsonsrc.replace(/26 /g,'&');" +
                            "jsonsrc = jsonsrc.replace(/3d /g,'=');" +
                            "if(typeof(jsonsrc)!=='undefined' && jsonsrc && jsonsrc.indexOf('.jpg') > -1){" +
                            "var el0 =el.parentElement;" +
                            "el0.parentElement.parentNode.setAttribute('onContextMenu', 'Src.iPhoto(\"'+jsonsrc+'\");');" +
                            "}" +
                            "}" +
                            "}" +
                            "}" +
                            "}" +
                            "}" +
                            "els = document.getElementsByClassName('img _1-yc _26w6 profpic');" +
                            "elLength = els.length;" +
                            "if(elLength>0){" +
                            "for(var i=0;i<elLength; i++){" +
                            "var el=els[i];" +
                            "if(typeof(el)!=='undefined' && el){" +
                            "var atrib = el.getAttribute('style');" +
                            "var pos0 = atrib.indexOf(' url(');" +
                            "if(pos0>-1){" +
                            "var pos = atrib.indexOf(')');" +
                            "if(pos-1>=pos0+6){" +
                            "jsonsrc = atrib.substring(pos0+6,pos-1);" +
                            "jsonsrc = jsonsrc.replace(/\\\\/g,'');" +
                            "jsonsrc = jsonsrc.replace(/3a /g,':');" +
                            "jsonsrc = jsonsrc.replace(/26 /g,'&');" +
                            "jsonsrc = jsonsrc.replace(/3d /g,'=');" +
                            "if(typeof(jsonsrc)!=='undefined' && jsonsrc && jsonsrc.indexOf('.jpg') > -1){" +
                            "var el0 =el.parentElement;" +
                            "el0.parentElement.parentNode.setAttribute('onContextMenu', 'Src.iPhoto(\"'+jsonsrc+'\");');" +
                            "}" +
                            "}" +
                            "}" +
                            "}" +
                            "}" +
                            "}" +
                            "els = document.getElementsByClassName('img _1-yc profpic');" +
                            "elLength = els.length;" +
                            "if(elLength>0){" +
                            "for(var i=0;i<elLength; i++){" +
                            "var el=els[i];" +
                            "if(typeof(el)!=='undefined' && el){" +
                            "var atrib = el.getAttribute('style');" +
                            "var pos0 = atrib.indexOf(' url(');" +
                            "if(pos0>-1){" +
                            "var pos = atrib.indexOf(')');" +
                            "if(pos-1>=pos0+6){" +
                            "jsonsrc = atrib.substring(pos0+6,pos-1);" +
                            "jsonsrc = jsonsrc.replace(/\\\\/g,'');" +
                            "jsonsrc = jsonsrc.replace(/3a /g,':');" +
                            "jsonsrc = jsonsrc.replace(/26 /g,'&');" +
                            "jsonsrc = jsonsrc.replace(/3d /g,'=');" +
                            "if(typeof(jsonsrc)!=='undefined' && jsonsrc && jsonsrc.indexOf('.jpg') > -1){" +
                            "var el0 =el.parentElement;" +
                            "el0.parentElement.parentNode.setAttribute('onContextMenu', 'Src.iPhoto(\"'+jsonsrc+'\");');" +
                            "}" +
                            "}" +
                            "}" +
                            "}" +
                            "}" +
                            "}" +
                            "els = document.getElementsByClassName('img _1-yc');" +
                            "elLength = els.length;" +
                            "if(elLength>0){" +
                            "for(var i=0;i<elLength; i++){" +
                            "var el=els[i];" +
                            "if(typeof(el)!=='undefined' && el){" +
                            "var atrib = el.getAttribute('style');" +
                            "var pos0 = atrib.indexOf(' url(');" +
                            "if(pos0>-1){" +
                            "var pos = atrib.indexOf(')');" +
                            "if(pos-1>=pos0+6){" +
                            "jsonsrc = atrib.substring(pos0+6,pos-1);" +
                            "jsonsrc = jsonsrc.replace(/\\\\/g,'');" +
                            "jsonsrc = jsonsrc.replace(/3a /g,':');" +
                            "jsonsrc = jsonsrc.replace(/26 /g,'&');" +
                            "jsonsrc = jsonsrc.replace(/3d /g,'=');" +
                            "if(typeof(jsonsrc)!=='undefined' && jsonsrc && jsonsrc.indexOf('.jpg') > -1){" +
                            "var el0 =el.parentElement;" +
                            "el0.parentElement.parentNode.setAttribute('onContextMenu', 'Src.iPhoto(\"'+jsonsrc+'\");');" +
                            "}" +
                            "}" +
                            "}" +
                            "}" +
                            "}" +
                            "}" +
                            "})()";
                    // A javascript: URL makes loadUrl run the script in the current page instead
                    // of navigating. The 'img img _2sxw' block first takes imgsrc from the JSON in
                    // data-store, without the '.jpg' test. It falls back to the style only when
                    // that attribute is absent, because JSON.parse(null) yields null. After a
                    // style cut, most blocks drop every backslash and turn '3a ', '26 ' and '3d '
                    // into ':', '&' and '='. The coverPhoto block and the _1-sh block skip that
                    // step; _1-sh also cuts plainly between 'url(' and ')'. Blocks share jsonsrc
                    // and setAttribute overwrites, so on a shared ancestor the last matching block
                    // wins.
                    activity.webView.loadUrl(js);


                    // Join the paragraphs of a text block into one link that carries a context-menu handler
                    final String js2 = "javascript:(function() { " +
                            "var key0= '_5rgt _5nk5';" +
                            "var el = document.getElementsByClassName(key0)[0];" +
                            "if(typeof(el)!=='undefined' && el){" +
                            "var aP = el.getElementsByTagName('p');" +
                            "elP = aP.length;" +
                            "if(elP>0){" +
                            "var aPText = '';" +
                            "for(var j=elP-1;j>0; j--){" +
                            "var aPnode=aP[j];" +
                            "if(typeof(aPnode)!=='undefined' && aPnode){" +
                            "var aPHtml = aPnode.innerHTML;" +
                            "if(typeof(aPHtml)!=='undefined' && aPHtml){" +
                            "aPText = aPHtml+'<br><br>'+aPText;" +
                            "}" +
                            "aPnode.remove();" +
                            "}" +
                            "}" +
                            "var aPnode0=aP[0];" +
                            "if(typeof(aPnode0)!=='undefined' && aPnode0){" +
                            "aPText = aPnode0.innerHTML+'<br><br>'+aPText;" +
                            "}" +
                            "var a=document.createElement('a');" +
                            "a.innerHTML=aPText;" +
                            "a.href='';" +
                            "a.style='color:black';" +
                            "var child=aPnode0.parentNode.appendChild(a);" +
                            "child.parentElement.parentNode.setAttribute('onContextMenu', 'Src.iPhoto(\"'+''+'\");');" +
                            "aPnode0.remove();" +
                            "}" +
                            "}" +
                            "})()";
                    // Merges the paragraphs of the first element having both _5rgt and _5nk5 into
                    // one anchor. The p collection is live, so the loop runs from the last index
                    // down to 1, prepending each paragraph's HTML and removing its node. This
                    // keeps lower indices valid and leaves aP[0] as the first paragraph. With
                    // paragraphs A, B, C the text becomes 'C<br><br>', then 'B<br><br>C<br><br>',
                    // then gets A prepended. The anchor, with an empty href and black text, is
                    // appended to aP[0]'s parent. That parent's parent gets an onContextMenu
                    // calling Src.iPhoto with an empty string, and aP[0] is removed.
                    activity.webView.loadUrl(js2);


                    // Same merge as the previous script, but applied to every element carrying
                    // _5rgt, _5nk5 and _5msi rather than only the first. Such an element also
                    // matches the two-class lookup above, and once either script has merged it,
                    // its paragraphs are gone. Paragraphs whose HTML is empty are left out of the
                    // merged text but are still removed.
                    final String js3 = "javascript:(function() { " +
                            "var key0= '_5rgt _5nk5 _5msi';" +
                            "var els = document.getElementsByClassName(key0);" +
                            "var length=els.length;" +
                            "if(length>0){" +
                            " for(var i=0;i<length; i++){" +
                            " el=els[i];" +
                            "if(typeof(el)!=='undefined' && el){" +
                            "var aP = el.getElementsByTagName('p');" +
                            "elP = aP.length;" +
                            "if(elP>0){" +
                            "var aPText = '';" +
                            "for(var j=elP-1;j>0; j--){" +
                            "var aPnode=aP[j];" +
                            "if(typeof(aPnode)!=='undefined' && aPnode){" +
                            "var aPHtml = aPnode.innerHTML;" +
                            "if(typeof(aPHtml)!=='undefined' && aPHtml){" +
                            "aPText = aPHtml+'<br><br>'+aPText;" +
                            "}" +
                            "aPnode.remove();" +
                            "}" +
                            "}" +
                            "var aPnode0=aP[0];" +
                            "if(typeof(aPnode0)!=='undefined' && aPnode0){" +
                            "aPText = aPnode0.innerHTML+'<br><br>'+aPText;" +
                            "}" +
                            "var a=document.createElement('a');" +
                            "a.innerHTML=aPText;" +
                            "a.href='';" +
                            "a.style='color:black';" +
                            "var child=aPnode0.parentNode.appendChild(a);" +
                            "child.parentElement.parentNode.setAttribute('onContextMenu', 'Src.iPhoto(\"'+''+'\");');" +
                            "aPnode0.remove();" +
                            "}" +
                            "}" +
                            "}" +
                            "}" +
                            "})()";
                    // Nothing below reads a result from any of the three scripts, so the link-menu
                    // decision is independent of them.
                    activity.webView.loadUrl(js3);
                }
            } catch (Exception ignored) {
            }

            // Cleared on every press before the branches below. When the popup is only dismissed
            // or the page URL is null, both flags therefore read false instead of keeping the
            // previous press's values.
            activity.editTextTouched = false;
            activity.linkMenuAllowed = false;

            // Dismiss popup if already showing
            if (activity.linkPopup != null && activity.linkPopup.isShowing()) {
                // A long press while the link popup is open only closes it; no hit test or menu
                // follows on that press.
                activity.linkPopup.dismiss();
            } else {
                // The WebView's own URL, not the address-bar text used for injection, drives the
                // site check below.
                String url = activity.webView.getUrl();
                // Reset before probing so that values left from an earlier press cannot open a
                // menu on a press that hit nothing.
                activity.hitExtra = null;
                activity.focusedHref = null;
                activity.focusedTitle = null;

                // With no loaded URL there is nothing to probe, so the hit test and menu are
                // skipped and the fields stay cleared.
                if (url != null) {
                    // Try to focus node and extract URL/title
                    try {
                        // new Handler() binds to the current thread's Looper, here the UI thread
                        // that delivers long clicks. The message only serves as a carrier that
                        // requestFocusNodeHref fills. Any failure in this block just leaves
                        // focusedHref and focusedTitle null.
                        Message msg = new Handler().obtainMessage();
                        if (msg != null) {
                            // The WebView puts the pressed anchor's details into the message's
                            // data bundle under keys such as url and title; only those two are
                            // read.
                            activity.webView.requestFocusNodeHref(msg);
                            // Bundle.getString returns null for an absent key, for example on a
                            // press over plain text. The emptiness check below treats that like an
                            // empty string.
                            activity.focusedHref = msg.getData().getString("url");
                            activity.focusedTitle = msg.getData().getString("title");
                        }
                    } catch (Exception ignored) {
                    }

                    // This try is separate from the href probe, so a failure there does not stop
                    // the site check and hit test.
                    try {
                        // The link menu is allowed except when the URL contains facebook.com or
                        // instagram.com anywhere, including inside a query string. On those pages
                        // this listener never opens the menu.
                        if (!(url.contains("facebook.com") || url.contains("instagram.com"))) {
                            activity.linkMenuAllowed = true;
                        }

                        // The hit test describes the element under the last touch; getExtra
                        // carries its link, image source or similar text and may be null.
                        WebView.HitTestResult result = activity.webView.getHitTestResult();
                        if (result != null) {
                            activity.hitExtra = result.getExtra();
                            // A press on an editable field is flagged here so the link menu stays
                            // closed there.
                            activity.editTextTouched = result.getType() == WebView.HitTestResult.EDIT_TEXT_TYPE;
                        }

                        // Both conditions must hold: a permitted site and a press outside an
                        // editable field.
                        if (activity.linkMenuAllowed && !activity.editTextTouched) {
                            // With no hit extra, href or title (each null or empty) there is
                            // nothing to offer in a menu, so it returns early, still unconsumed.
                            // Any one non-empty value is enough to open the menu.
                            if ((activity.hitExtra == null || activity.hitExtra.isEmpty())
                                    && (activity.focusedHref == null || activity.focusedHref.isEmpty())
                                    && (activity.focusedTitle == null || activity.focusedTitle.isEmpty())) {
                                return false;
                            }
                            // Receives the activity, whose fields now hold this press's hit extra,
                            // href and title, together with the pressed view.
                            MainActivity.showLinkMenu(activity, v);
                        }

                    } catch (Exception ignored) {
                    }
                }
            }
        }
        // Returns false even after the menu opened, so the framework's default long-press handling
        // for the view still proceeds.
        return false;
    }
}
