package IxriZa;

/**
 * PgpPacket under the name the signature-subpacket presets use.
 */
class ConfigurableType extends PgpPacket {
}
