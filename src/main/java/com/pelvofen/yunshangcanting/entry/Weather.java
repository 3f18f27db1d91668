package com.pelvofen.yunshangcanting.entry;

/**
 * Result object of PraseXMLUtils.parse; the weather values themselves are read by setWeather.
 */
public class Weather {
}
