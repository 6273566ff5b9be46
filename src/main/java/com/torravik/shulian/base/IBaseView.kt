/*
 * What presenters call to show or hide a loading indicator.
 */
package com.torravik.shulian.base

interface IBaseView {
    fun showLoading()

    fun hideLoading()
}
