/*
 * A base printable item that carries a width percentage, an alignment code and a type code, and
 * can be passed between components as a Parcelable. Subclasses add their own fields and replace
 * the parcel format with their own.
 */
package mn.lambda.paypro.sdk.printer

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.IntRange

open class PrintItem(
    @IntRange(from = 0, to = 100) var widthPercent: Int = 100,
    val align: Int = PrintItemAlign.CENTER,
    val type: Int = PrintItemType.NONE
) : Parcelable {

    /**
     * Reads the three ints in the same order that writeToParcel writes them: width, then align,
     * then type.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(widthPercent)
        parcel.writeInt(align)
        parcel.writeInt(type)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PrintItem> {
        override fun createFromParcel(parcel: Parcel): PrintItem {
            return PrintItem(parcel)
        }

        override fun newArray(size: Int): Array<PrintItem?> {
            return arrayOfNulls(size)
        }
    }

}
