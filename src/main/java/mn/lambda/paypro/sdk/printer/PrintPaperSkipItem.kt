/*
 * A print item that feeds blank paper of a given height.
 */
package mn.lambda.paypro.sdk.printer

import android.os.Parcel
import android.os.Parcelable

class PrintPaperSkipItem(val height: Float) : PrintItem(100, PrintItemAlign.CENTER, PrintItemType.SKIP) {

    constructor(parcel: Parcel) : this(
        parcel.readFloat()
    )

    /**
     * Only height is written. Width, align and type are fixed by the primary constructor, so
     * reading restores them without any parcel data.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeFloat(height)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PrintPaperSkipItem> {
        override fun createFromParcel(parcel: Parcel): PrintPaperSkipItem {
            return PrintPaperSkipItem(parcel)
        }

        override fun newArray(size: Int): Array<PrintPaperSkipItem?> {
            return arrayOfNulls(size)
        }
    }

}
