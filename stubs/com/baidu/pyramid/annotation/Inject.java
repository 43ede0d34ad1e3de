// Stand-in for the host's component container annotation (com.baidu.pyramid.annotation.Inject):
// marks a method whose body the container replaces. Nothing here reads it.
package com.baidu.pyramid.annotation;

public @interface Inject {
}
