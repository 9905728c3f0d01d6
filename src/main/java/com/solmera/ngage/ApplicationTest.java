/*
 * Empty public class in the app package; it declares no members.
 */
package com.solmera.ngage;

public class ApplicationTest {
}
