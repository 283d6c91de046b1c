package com.valmeto.cloud.api.adapter.metadata;

/**
 * An attribute of the fields of a plug-in, registered through {@link IRegistrationInfo#getFieldAttributes()}.
 */
public class FieldAttribute extends Attribute {
}
