/*
 * Result type of a card UID read, carrying the card's UID string.
 */
package mn.lambda.paypro.sdk

class NFCCard(val uid: String)
