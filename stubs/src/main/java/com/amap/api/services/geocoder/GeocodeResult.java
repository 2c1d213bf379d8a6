// Stand-in for the AMap search SDK's com.amap.api.services.geocoder.GeocodeResult (the answer to an
// address-to-point query, which the app never asks).
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
