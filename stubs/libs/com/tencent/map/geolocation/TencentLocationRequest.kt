// Stand-in for the Tencent location SDK (not served): request options. The app passes none, and
// the stand-in has none to offer.
package com.tencent.map.geolocation

class TencentLocationRequest
