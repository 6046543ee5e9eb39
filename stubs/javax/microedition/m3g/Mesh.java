package javax.microedition.m3g;

/**
 * Stand-in for the 3D API's Mesh: a node with no geometry, which the game creates for its shots
 * and hit markers and places in the world.
 */
public class Mesh extends Node {
}
