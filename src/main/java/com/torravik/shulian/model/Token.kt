/*
 * Answer that wraps one token string in info.
 */
package com.torravik.shulian.model

//登录令牌，也是上传凭证
data class Token(val info: Info) {
    data class Info(val token: String)
}
