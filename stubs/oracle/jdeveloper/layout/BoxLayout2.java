// Stand-in for JDeveloper's oracle.jdeveloper.layout.BoxLayout2 (IDE library, not served): the same box layout.
package oracle.jdeveloper.layout;

public class BoxLayout2 extends com.borland.jbcl.layout.BoxLayout2 {}
