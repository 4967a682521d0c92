/*
 * Declares an empty public class with no fields or methods.
 */
package cc.talletro.ihome.wan.test;

public class JunitTest {
}
