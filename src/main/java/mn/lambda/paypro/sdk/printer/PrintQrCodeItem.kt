/*
 * A print item that holds the text of a QR code, its height, width percentage and alignment. Its
 * type is always QRCODE.
 */
package mn.lambda.paypro.sdk.printer

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.IntRange

class PrintQrCodeItem(
    val qrCode: String,
    val height: Int,
    @IntRange(from = 0, to = 100) widthPercent: Int = 100,
    align: Int = PrintItemAlign.CENTER
) : PrintItem(widthPercent, align, PrintItemType.QRCODE) {

    /**
     * The field order must match writeToParcel. A null string read back becomes an empty code. The
     * type is not stored because the primary constructor fixes it.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString() ?: "",
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(qrCode)
        parcel.writeInt(height)
        parcel.writeInt(widthPercent)
        parcel.writeInt(align)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PrintQrCodeItem> {
        override fun createFromParcel(parcel: Parcel): PrintQrCodeItem {
            return PrintQrCodeItem(parcel)
        }

        override fun newArray(size: Int): Array<PrintQrCodeItem?> {
            return arrayOfNulls(size)
        }
    }

}
