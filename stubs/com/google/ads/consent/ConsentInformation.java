// Stand-in for the consent SDK's consent state, which is not served here: the app only declares
// a field of this type.
package com.google.ads.consent;

public class ConsentInformation {
}
