// Stand-in for com.facebook.model.GraphUser of the Facebook SDK 3: a user as the stand-in Request
// answers it ("me" and "my friends").
package com.facebook.model;

import java.util.Map;

public interface GraphUser {

	String getId();

	String getName();

	// MM/dd/yyyy, or null when the user has none.
	String getBirthday();

	// All fields of the user by their Graph API names (id, name, gender, birthday).
	Map<String, Object> asMap();
}
