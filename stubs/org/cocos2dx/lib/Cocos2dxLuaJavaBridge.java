/* Stand-in for the cocos2d-x engine's Lua-Java bridge: no Lua VM here, so each call is logged (tag "Lua"). */
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxLuaJavaBridge {

    public static void callLuaGlobalFunctionWithString(String luaFunctionName, String value) {
        Log.i("Lua", luaFunctionName + "(" + value + ")");
    }
}
