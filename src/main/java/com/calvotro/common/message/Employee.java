/*
 * An employee record whose role and card lists go through custom Jackson serializers. When
 * written, each list is placed inside a wrapper object under the field elements, and when read, it
 * is taken back out of that wrapper.
 */
package com.calvotro.common.message;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.io.IOException;
import java.util.List;

public class Employee {

  public static enum Role {
    ADMIN, EMPLOYEE, MANAGER,
  }

  @Deprecated
  public Role role;

  @Deprecated
  public String roleId;


  /**
   * A roles list of one role with id "a" is written as {"elements":[{"id":"a"}]} rather than as a
   * bare array.
   */
  @JsonSerialize(using = RolesJsonSerializer.class)
  @JsonDeserialize(using = RolesJsonDeserializer.class)
  public List<MerchantRole> roles;

  public String id;

  public String name;

  public String email;

  public String nickname;

  /**
   * A boxed Boolean, so it can be null when the value is unknown, which is distinct from false.
   */
  public Boolean isOwner;

  // user supplied string
  public String unhashedPin;

  // hashed representation of unhashed pin
  public String pin;

  public static class MerchantRole {
    public String id;
  }

  @JsonSerialize(using = CardsJsonSerializer.class)
  @JsonDeserialize(using = CardsJsonDeserializer.class)
  public List<EmployeeCard> employeeCards;

  /**
   * Gives the JSON wrapper its shape for both card directions. A missing elements field reads back
   * as a null list.
   */
  private static class InnerCards {
    public List<EmployeeCard> elements;
  }

  private static class InnerRoles {
    public List<MerchantRole> elements;
  }

  /**
   * Reads the whole wrapper object and returns only its inner list. The object's reference is not
   * kept.
   */
  public static class CardsJsonDeserializer extends JsonDeserializer<List<EmployeeCard>> {
    @Override
    public List<EmployeeCard> deserialize(JsonParser jsonParser, DeserializationContext deserializationContext) throws IOException {
      InnerCards innerItems = jsonParser.readValueAs(InnerCards.class);
      return innerItems.elements;
    }
  }

  /**
   * Puts the list, which may be null, into a new wrapper and writes that wrapper in place of the
   * list.
   */
  public static class CardsJsonSerializer extends JsonSerializer<List<EmployeeCard>> {
    @Override
    public void serialize(List<EmployeeCard> value, JsonGenerator jgen, SerializerProvider provider) throws IOException {
      InnerCards innerItems = new InnerCards();
      innerItems.elements = value;
      jgen.writeObject(innerItems);
    }
  }

  /**
   * Mirrors the card deserializer for role lists, using the InnerRoles wrapper.
   */
  public static class RolesJsonDeserializer extends JsonDeserializer<List<MerchantRole>> {
    @Override
    public List<MerchantRole> deserialize(JsonParser jsonParser, DeserializationContext deserializationContext) throws IOException {
      InnerRoles innerItems = jsonParser.readValueAs(InnerRoles.class);
      return innerItems.elements;
    }
  }

  public static class RolesJsonSerializer extends JsonSerializer<List<MerchantRole>> {
    @Override
    public void serialize(List<MerchantRole> value, JsonGenerator jgen, SerializerProvider provider) throws IOException {
      InnerRoles innerItems = new InnerRoles();
      innerItems.elements = value;
      jgen.writeObject(innerItems);
    }
  }

}
