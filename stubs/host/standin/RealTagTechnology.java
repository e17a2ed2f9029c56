/*
 * Part of the NFC tag stand-in: replaces Robolectric's built-in shadow of BasicTagTechnology, which
 * fakes connect() without marking the tag connected, so that the platform's own code runs against
 * standin.SimulatedTag. Registered in robolectric.properties.
 */
package standin;

import org.robolectric.annotation.Implements;

@Implements(className = "android.nfc.tech.BasicTagTechnology")
public class RealTagTechnology {
}
