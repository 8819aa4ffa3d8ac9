// Stand-in for the host app's list of messages as a response.
package org.telegram.tgnet;

public class gf0 extends l81 {
}
