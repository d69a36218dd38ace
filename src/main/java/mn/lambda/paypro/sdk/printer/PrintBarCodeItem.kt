/*
 * Barcode print item that can be sent through a Parcel. It carries the text to encode and the
 * pixel width and height of the barcode, plus the width percent and alignment it inherits from
 * PrintItem.
 */
package mn.lambda.paypro.sdk.printer

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.IntRange

class PrintBarCodeItem(
    val barcode: String,
    val width: Int,
    val height: Int,
    @IntRange(from = 0, to = 100) widthPercent: Int = 100,
    align: Int = PrintItemAlign.CENTER
) : PrintItem(widthPercent, align, PrintItemType.BARCODE) {

    /**
     * Reads fields in exactly the order writeToParcel writes them: barcode, width, height,
     * widthPercent, align. A null string becomes "".
     */
    constructor(parcel: Parcel) : this(
        parcel.readString() ?: "",
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt()
    ) {

    }

    /**
     * Any change to this order must be matched in the Parcel constructor, or the fields will be
     * read into the wrong properties.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(barcode)
        parcel.writeInt(width)
        parcel.writeInt(height)
        parcel.writeInt(widthPercent)
        parcel.writeInt(align)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PrintBarCodeItem> {
        override fun createFromParcel(parcel: Parcel): PrintBarCodeItem {
            return PrintBarCodeItem(parcel)
        }

        override fun newArray(size: Int): Array<PrintBarCodeItem?> {
            return arrayOfNulls(size)
        }
    }

}
