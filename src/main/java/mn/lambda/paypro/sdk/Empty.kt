/*
 * Result type of a reply that carries no data, such as print's "{}".
 */
package mn.lambda.paypro.sdk

class Empty
