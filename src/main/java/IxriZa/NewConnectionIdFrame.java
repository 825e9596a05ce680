/*
 * Encodes and decodes a QUIC NEW_CONNECTION_ID frame of type 24: two varints, a one-byte length,
 * the connection ID, then a 16-byte reset token. readFrom starts at the sequence number and reads
 * no type byte, whereas writeTo writes the type first.
 */
package IxriZa;

class NewConnectionIdFrame extends QuicFrame {

   public long sequenceNumber;
   public long retirePriorTo;
   public byte[] connectionId;
   public byte[] statelessResetToken;

   public NewConnectionIdFrame() {
      this.frameType = 24;
   }

   @Override
   public void readFrom(PacketBuffer buf) {
      // --- Payload
      this.sequenceNumber = buf.readVarInt();
      this.retirePriorTo = buf.readVarInt();
      // Masking to 0..255 keeps a length byte above 127 from being read as negative.
      int connIdLen = 255 & buf.readByte();
      this.connectionId = buf.readBytes(connIdLen);
      this.statelessResetToken = buf.readBytes(16);
   }

   @Override
   public void writeTo(PacketBuffer buf) {
      // --- Type
      buf.append((byte) 24);
      // --- Payload
      buf.writeVarInt(this.sequenceNumber);
      buf.writeVarInt(this.retirePriorTo);
      buf.append((byte) this.connectionId.length);
      buf.append(this.connectionId);
      buf.append(this.statelessResetToken);
   }

   @Override
   public String toString() {
      return "NEW_CONN_ID: (SeqNum: " + this.sequenceNumber + ", RetirePriorTo: " + this.retirePriorTo + ", ConnId: " + java.util.HexFormat.of().formatHex(this.connectionId) + ")";
   }
}
