/*
 * Drives JSBridgeDispatcher as a page would under Robolectric. Messages go in through the
 * interface object the dispatcher registers on a WebView, and answers come back as the last
 * JavaScript the shadow WebView evaluated, parsed as JSON. A small module maps method names to
 * inner handler classes and decides by web type whether to accept a call, so the tests can check
 * routing, 404 for unknown targets, 403 for refused web types, and event delivery on the main
 * thread.
 */
package com.netease.cloudmusic.core.jsbridge

import android.os.Looper
import android.webkit.WebView
import org.robolectric.RuntimeEnvironment
import com.netease.cloudmusic.core.jsbridge.rpc.NativeRpcMessage
import com.netease.cloudmusic.core.jsbridge.rpc.NativeRpcResult
import com.netease.cloudmusic.core.jsbridge.rpc.handler.base.RpcInnerHandler
import com.netease.cloudmusic.core.jsbridge.rpc.handler.base.RpcModuleHandler
import com.netease.cloudmusic.core.rpc.webcontainer.base.WebType
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class JSBridgeDispatcherTest {

    /**
     * h switches the module-level web-type check; each inner handler also has its own check, and
     * the 403 test shows that both must pass.
     */
    class TestModule(dispatcher: JSBridgeDispatcher, private val h5: Boolean) : RpcModuleHandler(dispatcher) {
        val handled = mutableListOf<String>()

        override fun initHandler() {
            // Handlers are registered by class, and the name after the module name in a message's
            // method, as in "t.mod.echo", picks the entry.
            mHandlerClassMap["echo"] = EchoHandler::class.java
            mHandlerClassMap["nativeOnly"] = NativeOnlyHandler::class.java
        }

        override fun supportWebType(webType: WebType) = h5 && webType == WebType.H5

        inner class EchoHandler(dispatcher: JSBridgeDispatcher) : RpcInnerHandler(dispatcher) {
            override fun handleInner(rpcMessage: NativeRpcMessage) {
                handled.add(rpcMessage.method)
                // Echoes the params back as the success data, which the page sees with code 200.
                mDispatcher.callbackResult(NativeRpcResult.configSuccess(rpcMessage, rpcMessage.params))
            }

            override fun supportWebType(webType: WebType) = webType == WebType.H5
        }

        inner class NativeOnlyHandler(dispatcher: JSBridgeDispatcher) : RpcInnerHandler(dispatcher) {
            /**
             * Throws if reached, so a 403 answer proves the call was refused before handleInner.
             */
            override fun handleInner(rpcMessage: NativeRpcMessage) = throw AssertionError("must be refused")

            override fun supportWebType(webType: WebType) = false
        }
    }

    private val web = WebView(RuntimeEnvironment.getApplication())

    private fun bridge(h5: Boolean = true): Pair<JSBridgeDispatcher, TestModule> {
        val dispatcher = JSBridgeDispatcher(web, WebType.H5)
        val module = TestModule(dispatcher, h5)
        dispatcher.registerModule("t.mod", module)
        return dispatcher to module
    }

    // The page's part: call the injected object, read what went back into the page.
    private fun post(json: String): JSONObject? {
        // The dispatcher registers itself as the page's interface object under JS_INTERFACE_NAME,
        // so postMessage here is the page's side of the bridge.
        val page = shadowOf(web).getJavascriptInterface(JSBridgeDispatcher.JS_INTERFACE_NAME) as JSBridgeDispatcher
        page.postMessage(json)
        return lastCall("onNativeRpcResult")
    }

    private fun lastCall(function: String): JSONObject? {
        val js = shadowOf(web).lastEvaluatedJavascript ?: return null
        // The script must be a guarded call "window.f && window.f(" with a JSON argument and a
        // closing ')'; the text between the first '(' and the last ')' is that argument.
        assertEquals("window.$function && window.$function(", js.substring(0, js.indexOf('(') + 1))
        return JSONObject(js.substring(js.indexOf('(') + 1, js.lastIndexOf(')')))
    }

    @Test
    fun pageMessageReachesItsInnerHandlerAndTheResultGoesBack() {
        val (_, module) = bridge()
        val result = post("""{"id":"7","method":"t.mod.echo","params":{"a":1}}""")!!
        assertEquals("7", result.getString("id"))
        assertEquals("t.mod.echo", result.getString("method"))
        assertEquals(200, result.getInt("code"))
        assertEquals(1, result.getJSONObject("data").getInt("a"))
        assertEquals(listOf("echo"), module.handled)
    }

    @Test
    fun unknownModuleOrMethodIsAnsweredWith404() {
        bridge()
        // Because this is the first post on a fresh WebView, null shows that unparseable text gets
        // no answer at all.
        assertNull(post("not json"))
        assertEquals(404, post("""{"id":"1","method":"x.other.echo"}""")!!.getInt("code"))
        assertEquals(404, post("""{"id":"2","method":"t.mod.missing"}""")!!.getInt("code"))
    }

    @Test
    fun webTypeNotSupportedByModuleOrMethodIsRefusedWith403() {
        val (_, module) = bridge(h5 = false)
        assertEquals(403, post("""{"id":"1","method":"t.mod.echo"}""")!!.getInt("code"))
        assertEquals(emptyList<String>(), module.handled)

        // The second dispatcher on the same WebView takes over the interface name, so the next
        // post reaches the module that accepts H5.
        bridge(h5 = true)
        assertEquals(403, post("""{"id":"2","method":"t.mod.nativeOnly"}""")!!.getInt("code"))
    }

    @Test
    fun eventsFromOtherThreadsReachThePageOnMainUntilRelease() {
        val (dispatcher, _) = bridge()
        val event = NativeRpcMessage.configEvent("t.mod", "onTick", "")
        event.setParams(JSONObject().put("n", 1))
        val thread = Thread { dispatcher.dispatchEvent(event) }
        thread.start()
        thread.join()
        // An event from another thread is posted to the main looper, so nothing is evaluated until
        // the looper idles.
        assertNull(shadowOf(web).lastEvaluatedJavascript)
        shadowOf(Looper.getMainLooper()).idle()
        val sent = lastCall("onNativeRpcEvent")!!
        assertEquals("t.mod.onTick", sent.getString("method"))
        assertEquals(1, sent.getJSONObject("params").getInt("n"))

        // After release the interface is gone and later events are dropped, so the last evaluated
        // script still carries onTick.
        dispatcher.release()
        assertNull(shadowOf(web).getJavascriptInterface(JSBridgeDispatcher.JS_INTERFACE_NAME))
        dispatcher.dispatchEvent(NativeRpcMessage.configEvent("t.mod", "onLater", ""))
        assertEquals("t.mod.onTick", lastCall("onNativeRpcEvent")!!.getString("method"))
    }
}
