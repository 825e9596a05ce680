package IxriZa;

/**
 * ObjectIdentifier under the name its callers use (the certId of a CertBag).
 */
class ContentInfoAsn extends ObjectIdentifier {
}
