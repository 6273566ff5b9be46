// Stand-in for the Qiniu upload SDK (replaced: uploads go to the app's own backend): per-upload
// options. The app passes none, and the stand-in has none to offer.
package com.qiniu.android.storage

class UploadOptions
