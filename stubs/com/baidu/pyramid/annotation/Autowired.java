// Stand-in for the host's component container annotation (com.baidu.pyramid.annotation.Autowired):
// marks a class whose @Inject methods the container fills. Nothing here reads it.
package com.baidu.pyramid.annotation;

public @interface Autowired {
}
