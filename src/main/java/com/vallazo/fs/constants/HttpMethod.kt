/*
 * Names the request styles that API entries declare; the SNS_ values appear on its SNS group.
 */
package com.vallazo.fs.constants

enum class HttpMethod {
    GET,
    POST,
    POST_,
    POST_JSON,
    SNS_GET,
    SNS_POST,
    SNS_POST_,
    SNS_POST_JSON,
}
