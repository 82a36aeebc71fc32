package com.lanrovia.gxclz.net;

/**
 * Marker interface of the screens that talk to the shop server. It declares no members: every
 * screen spells its request URLs out itself.
 */
public interface Url {

}
