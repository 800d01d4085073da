/*
 * Shows a fetched HTML body in a WebView, wrapped in a generated head whose script reports the CSS
 * selector path of any tapped element back to Kotlin. load stores the PathCallback, enables
 * JavaScript and registers JavascriptBridge as the page object Quantool before it loads the page.
 * Each tap highlights the element and calls Quantool.pick, which forwards the path to the stored
 * callback.
 */
package ru.ixsalix.quantool.activities.picker

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.util.Base64
import android.webkit.JavascriptInterface
import android.webkit.WebSettings
import android.webkit.WebView
import app.picker.PathCallback
import java.security.SecureRandom

class PickerWebView : WebView {

    /**
     * Set only by load, before the bridge is registered; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var pickListener: PathCallback

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    /**
     * Sixteen random bytes encoded as Base64 without line breaks give a 24-character token, two
     * padding characters included; each load call makes a new one.
     */
    private fun newScriptNonce(): String {
        val bytes = ByteArray(16)
        SecureRandom().nextBytes(bytes)
        return Base64.encodeToString(bytes, Base64.NO_WRAP)
    }

    /**
     * Android calls methods marked with JavascriptInterface on a WebView background thread, not on
     * the main thread.
     */
    inner class JavascriptBridge {
        @JavascriptInterface
        fun pick(path: String) {
            pickListener.deliverPath(path)
        }
    }

    @SuppressLint("JavascriptInterface")
    fun load(body: String, pickListener: PathCallback) {
        this.pickListener = pickListener

        val settings = this.settings
        settings.javaScriptEnabled = true
        settings.cacheMode = WebSettings.LOAD_NO_CACHE
        settings.setSupportZoom(true)
        // Registered before the page loads so the injected click handler can reach Quantool.pick
        // as soon as it runs.
        addJavascriptInterface(JavascriptBridge(), "Quantool")

        // The CSP meta tag admits only scripts that carry this nonce, so the injected script runs
        // but nonce-less scripts inside the supplied body are blocked; object-src 'none' blocks
        // plugin content.
        val nonce = newScriptNonce()
        // getDomPath climbs from the tapped element to the root, adding :nth-of-type(n) only when
        // the parent has more than one child with the same tag, and slice(1) drops html. For a p
        // inside the second of two divs under body it gives body > div:nth-of-type(2) > p.
        // preventDefault stops tapped links from navigating.
        val html = StringBuilder()
                .append("<!DOCTYPE html><html>")
                .append("<head>")
                .append("<meta http-equiv=\"Content-Security-Policy\" content=\"script-src 'nonce-$nonce'; object-src 'none'\">")
                .append("<script nonce='$nonce'>")
                .append("(function() {document.addEventListener('click',function(e){" +
                        "var elems=document.querySelectorAll('.quantoolStyle');" +
                        "[].forEach.call(elems,function(el){" +
                        "el.classList.remove('quantoolStyle');" +
                        "});" +
                        "var path=getDomPath(e.target).join(' > ');" +
                        "Quantool.pick(path);" +
                        "e.target.className+=' quantoolStyle';" +
                        "e.preventDefault();" +
                        "},false);" +
                        "var css='.quantoolStyle { background: #607D8B; border: 2px solid #d15781 }',head=document.getElementsByTagName('head')[0],style=document.createElement('style');style.type='text/css';if(style.styleSheet){style.styleSheet.cssText=css}else{style.appendChild(document.createTextNode(css))}head.appendChild(style);" +
                        "function getDomPath(el){" +
                        "var stack=[];" +
                        "while(el.parentNode!=null){" +
                        "var sibCount=0;" +
                        "var sibIndex=0;" +
                        "for(var i=0;i<el.parentNode.childNodes.length;i++){" +
                        "var sib=el.parentNode.childNodes[i];" +
                        "if(sib.nodeName==el.nodeName){" +
                        "if(sib===el){" +
                        "sibIndex=sibCount" +
                        "}" +
                        "sibCount++" +
                        "}" +
                        "}" +
                        "if(sibCount>1){" +
                        "stack.unshift(el.nodeName.toLowerCase()+':nth-of-type('+(sibIndex+1)+')')" +
                        "}else{" +
                        "stack.unshift(el.nodeName.toLowerCase())" +
                        "}" +
                        "el=el.parentNode" +
                        "}" +
                        "return stack.slice(1)" +
                        "}" +
                        "})()")
                .append("</script>")
                .append("<meta charset='utf-8'>")
                .append("<meta name='viewport' content='width=device-width, initial-scale=1'>")
                .append("</head>")
                .append("<body>")
        val endData = "</body></html>"
        // The body is inserted unescaped between the generated head and the closing tags.
        loadDataWithBaseURL("", "${html}$body${ endData }", "text/html", "UTF-8", "")
    }
}
