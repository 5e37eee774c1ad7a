// Stand-in for com.facebook.Response of the Facebook SDK 3: the answer of a stand-in Request, handed to
// its callback next to the parsed result (the app reads nothing from it).
package com.facebook;

public class Response {

	Response() {
	}
}
