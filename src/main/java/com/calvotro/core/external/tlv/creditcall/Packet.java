/*
 * Collects tag commands for one message type. getCommands wraps them in START and FINISH control
 * commands that carry the type name as their payload. Incoming tag commands convert to EMV tags
 * through toEmvTags, and outgoing EMV tags become commands through fromEmvTags.
 */
package com.calvotro.core.external.tlv.creditcall;

import com.calvotro.core.external.tlv.clover.ByteUtils;
import com.calvotro.core.external.tlv.emv.Tag;
import com.calvotro.core.external.tlv.emv.Type;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class Packet {
  public enum TYPE {
    AREQ,ACNF,AREV,ABDC,ARSP,ATST;

    /**
     * Matches the raw code bytes against each name's bytes in the platform default charset. It
     * returns null when no name matches.
     */
    public static TYPE fromByteArray(byte[] code) {
      for (TYPE type : values()) {
        if (Arrays.equals(type.name().getBytes(), code)){
          return type;
        }
      }
      return null;
    }
  }

  public final TYPE type;
  public final List<Command> commands = new LinkedList<Command>();

  public Packet(TYPE type) {
    this.type = type;
  }

  public void addCommand(Command command) {
    commands.add(command);
  }
  
  public void fromEmvTags(Iterable<Tag> tags){
    for(Tag tag : tags){
      addCommand(TagCommand.fromEmvTag(tag));
    }
  }
  
  /**
   * Skips control commands and any tag command whose tag cannot be resolved. When two commands
   * share a Type, the later one replaces the earlier.
   */
  public Map<Type, Tag> toEmvTags() {
    Map<Type, Tag> tags = new HashMap<Type, Tag>();
    for (Command command : commands) {
      if (command instanceof TagCommand) {
        Tag tag = ((TagCommand) command).toEmvTag();
        if (tag == null) {
          continue;
        }
        tags.put(tag.type, tag);
      }
    }
    return tags;
  }

  /**
   * Returns a new list, so the stored commands are left unchanged. The FINISH frame expects an
   * acknowledgement for every type except ATST.
   */
  public List<Command> getCommands() {
    LinkedList<Command> wrappedPacket = new LinkedList<Command>(commands);
    wrappedPacket.addFirst(new ControlCommand(ControlCommand.TYPE.START, type.name().getBytes()));
    wrappedPacket.addLast(new ControlCommand(ControlCommand.TYPE.FINISH, type.name().getBytes(), type != TYPE.ATST));
    return wrappedPacket;
  }

  /**
   * Shows one hex line for each command that has data.
   */
  public String toString() {
    StringBuffer sb = new StringBuffer();
    sb.append("Packet: ").append(type.name()).append("\n");
    for (Command command : commands) {
      if(command.getData() != null)
        sb.append("\t").append(ByteUtils.byteArrayToHexString(command.getData())).append("\n");
    }
    return sb.toString();
  }
}
