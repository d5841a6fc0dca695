// Stand-in for MascotCapsule V3 (com.mascotcapsule.micro3d.v3): draws nothing.
package com.mascotcapsule.micro3d.v3;

/**
 * Only the matrix fields, unlike MascotCapsule's class, which has methods too.
 */
public class AffineTrans {

    public int m00, m01, m02, m03;
    public int m10, m11, m12, m13;
    public int m20, m21, m22, m23;

    public AffineTrans() {
    }
}
