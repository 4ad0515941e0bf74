/*
 * A recognizer whose output is read back through getResult.
 */
package com.elnovex.recognizer.latest;

public interface SimpleRecognizer extends Recognizer {
	Result getResult();
}
