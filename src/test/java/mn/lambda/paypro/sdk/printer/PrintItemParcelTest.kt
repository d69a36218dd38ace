/*
 * Round-trips each print item type through an Android Parcel and checks that every field the item
 * writes comes back through its CREATOR. The checked fields include the type that each subclass
 * sets for itself, and the width and alignment that PrintPaperSkipItem takes by default.
 */
package mn.lambda.paypro.sdk.printer

import android.os.Parcel
import android.os.Parcelable

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PrintItemParcelTest {

    private fun <T> sent(item: Parcelable, creator: Parcelable.Creator<T>): T {
        val parcel = Parcel.obtain()
        try {
            item.writeToParcel(parcel, 0)
            // Writing leaves the position at the end of the data, so it must be rewound before
            // reading.
            parcel.setDataPosition(0)
            return creator.createFromParcel(parcel)
        } finally {
            // Recycling in finally returns the parcel to the pool even when reading throws.
            parcel.recycle()
        }
    }

    @Test
    fun eachItemReadsBackWhatItWrote() {
        val base = sent(PrintItem(30, PrintItemAlign.LEFT, PrintItemType.TEXT), PrintItem.CREATOR)
        assertEquals(listOf(30, PrintItemAlign.LEFT, PrintItemType.TEXT), listOf(base.widthPercent, base.align, base.type))

        val text = sent(PrintTextItem("Нийт", 19f, true, 40, PrintItemAlign.RIGHT), PrintTextItem.CREATOR)
        assertEquals(listOf("Нийт", 19f, true, 40, PrintItemAlign.RIGHT, PrintItemType.TEXT),
            listOf(text.text, text.textSize, text.isBold, text.widthPercent, text.align, text.type))

        val image = sent(PrintImageItem("iVBORw0KGgo", 50, PrintItemAlign.LEFT), PrintImageItem.CREATOR)
        assertEquals(listOf("iVBORw0KGgo", 50, PrintItemAlign.LEFT, PrintItemType.IMAGE),
            listOf(image.base64Image, image.widthPercent, image.align, image.type))

        // The arguments are in the order content, height 180, width 60 percent, then alignment, as
        // the read-back fields show.
        val qr = sent(PrintQrCodeItem("qr-data", 180, 60, PrintItemAlign.RIGHT), PrintQrCodeItem.CREATOR)
        assertEquals(listOf("qr-data", 180, 60, PrintItemAlign.RIGHT, PrintItemType.QRCODE),
            listOf(qr.qrCode, qr.height, qr.widthPercent, qr.align, qr.type))

        // The arguments are in the order content, width 300, height 80, width 90 percent, then
        // alignment.
        val bar = sent(PrintBarCodeItem("1234567890", 300, 80, 90, PrintItemAlign.LEFT), PrintBarCodeItem.CREATOR)
        assertEquals(listOf("1234567890", 300, 80, 90, PrintItemAlign.LEFT, PrintItemType.BARCODE),
            listOf(bar.barcode, bar.width, bar.height, bar.widthPercent, bar.align, bar.type))

        val skip = sent(PrintPaperSkipItem(12.5f), PrintPaperSkipItem.CREATOR)
        // A skip item given only a height takes the full width, centred.
        assertEquals(listOf(12.5f, 100, PrintItemAlign.CENTER, PrintItemType.SKIP),
            listOf(skip.height, skip.widthPercent, skip.align, skip.type))
    }
}
