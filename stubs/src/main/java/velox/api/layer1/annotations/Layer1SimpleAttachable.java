// Stand-in for Bookmap's add-on API (Bookmap is not available here): only what AMT ForeSight calls.
package velox.api.layer1.annotations;

@java.lang.annotation.Retention(java.lang.annotation.RetentionPolicy.RUNTIME)
@java.lang.annotation.Target(java.lang.annotation.ElementType.TYPE)
public @interface Layer1SimpleAttachable {
}
