package com.torravik.shulian.model

data class Version(val info: Info) {
    /**
     * content and introduce are HTML; is_force_update 0 is an optional update.
     */
    data class Info(
            val version_code: Int,
            val version_str: String,
            val content: String,
            val download_url: String,
            val is_force_update: Int,
            val introduce: String
    )
}
