/*
 * BaseInfo wraps one Info data class holding string settings plus the integer invitation_auth; all
 * fields are non-null.
 */
package com.torravik.shulian.model

data class BaseInfo(
        val info: Info

)
{
    data class Info(
            val host: String,
            val imgs: String,
            val user_agreement:String,
            val privacy_policy:String,
            val invitation_auth:Int,
            val app_withdrawal:String,
            val android_download_url:String
    )
}
