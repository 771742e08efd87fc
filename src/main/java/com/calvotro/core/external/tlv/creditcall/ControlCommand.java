/*
 * Provides the START and FINISH frames that wrap a packet, plus the ACK and NAK singletons. Those
 * singletons send a single raw byte with no framing and expect no acknowledgement.
 */
package com.calvotro.core.external.tlv.creditcall;

public class ControlCommand extends Command{
  
  public static enum TYPE{
    START, FINISH,
  }
  
  /**
   * Created with a null type. This works because getBytes is overridden and never reaches
   * getTypeByte, which would throw for a null type.
   */
  public static final Command ACK = new ControlCommand(null){
    public byte[] getBytes() {
      return new byte[]{com.calvotro.core.external.tlv.creditcall.Command.ACK};
    };
    public boolean isExpectingAck() {
      return false;
    }
  };
  
  public static final Command NAK = new ControlCommand(null){
    public byte[] getBytes() {
      return new byte[]{com.calvotro.core.external.tlv.creditcall.Command.NAK};
    };
    public boolean isExpectingAck() {
      return false;
    }
  };

  private final TYPE type;
  /**
   * Defaults to true. Only the three-argument constructor can turn it off.
   */
  private boolean expectAck = true;

  public ControlCommand(TYPE type, byte[] data) {
    this.type = type;
    setData(data);
  }  
  
  public ControlCommand(TYPE type, byte[] data, boolean expectAck) {
    this(type, data);
    this.expectAck = expectAck;
  }
  
  public ControlCommand(TYPE type) {
    this(type, null);
  }
  
  public TYPE getType() {
    return type;
  }
  
  public boolean isExpectingAck() {
    return expectAck;
  }

  /**
   * Any type other than START gives 'F'.
   */
  @Override
  public byte getTypeByte() {
    if (type == null) {
      throw new RuntimeException("Command of unknown type");
    }
    return type == TYPE.START ? (byte)'S' : (byte)'F';
  }
}
