// Stand-in for the Facebook SDK's Profile (Facebook login, not rebuilt): only its type is used.
package com.facebook;

public class Profile {
}
