package com.vallazo.fs.model

import com.vallazo.fs.constants.API
import com.vallazo.fs.constants.HttpMethod

/**
 * <p>param for request</p>
 */
class MParam
/**
 * default constructor with params
 *
 * @param api  api
 * @param loadHint whether show loading dialog
 */
(var api: API,
 //show dialog when request server
 var loadHint: Boolean) {

    //param value
    var paramsMap: HashMap<String, Any>
        // Only setParams can replace the map, but callers may still change its entries.
        private set

    /**
     * <p>return params map</p>
     */
    val params: Map<String, String>
        get() {
            // Values become strings via toString, e.g. 3 becomes "3"; order follows paramsMap.
            val params = LinkedHashMap<String, String>()
            for ((key, value) in paramsMap) {
                params[key] = value.toString()
            }
            return params
        }

    /**
     * <p>has paramsMap default</p>
     */
    init {
        paramsMap = HashMap()
    }

    /**
     * <p>replace the param map</p>
     */
    fun setParams(params: HashMap<String, Any>) {
        // Keeps the caller's map itself, so later changes to it show here.
        paramsMap = params
    }

    /**
     * <p>add param to map</p>
     */
    fun addParam(key: String, value: Any) {
        paramsMap[key] = value
    }

    /**
     * <p>add params to map</p>
     */
    fun addParams(params: Map<String, Any>) {
        paramsMap.putAll(params)
    }

    /**
     * <p>get param for request</p>
     */
    val requestUrl: String
        get() {
            val url = StringBuilder()
            when (api.httpMethod) {
                HttpMethod.GET, HttpMethod.POST, HttpMethod.POST_JSON -> url.append(api.url)
                HttpMethod.POST_ -> {
                    url.append(api.url + "?")
                    for ((key, value) in paramsMap) {
                        url.append("$key=$value&")
                    }
                    // Drops the trailing '&', e.g. url?a=1&b=2; with no params it drops the '?',
                    // leaving the url.
                    url.deleteCharAt(url.length - 1)
                }
                // Builds the same query as POST_, but on api.snsUrl.
                HttpMethod.SNS_POST_ -> {
                    url.append(api.snsUrl + "?")
                    for ((key, value) in paramsMap) {
                        url.append("$key=$value&")
                    }
                    url.deleteCharAt(url.length - 1)
                }
                else -> url.append(api.snsUrl)
            }
            return url.toString()
        }
}
