/*
 * Declares a contract that turns BidMachine ad request parameters into a list of Double and String
 * pairs.
 */
package app.pricing

import android.util.Pair
import io.bidmachine.AdRequestParameters

interface PriceProvider {
    fun loadPrices(adRequestParameters: AdRequestParameters): List<Pair<Double, String>>
}
