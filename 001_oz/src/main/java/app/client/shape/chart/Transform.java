/*
 * Holds a 3D affine transform as a 3x4 matrix of twelve doubles and changes it in place. Scale,
 * translate, the two rotations and multiply each put the new step after the transform already
 * held, so calls take effect on points in the order they are made. transformPoints then applies
 * the result to packed x, y, z triples.
 */
package app.client.shape.chart;

/*
 * A matrix looks like:
 * 
 * m00	m10	m20	tx
 * m01	m11	m21	ty
 * m02	m12	m22	tz
 * ______
 * 3d point P:
 * (x,y,z)
 * (x,y,z,1)
 * ______
 * Transformed point is P*T ->
 * (x*m00 + y*m10 + z*m20 + tx,
 *  x*m01 + y*m11 + z*m21 + ty,
 *  x*m02 + y*m12 + z*m22 + tz)  
 */

public class Transform {
	//Column 0
	private double m00, m01, m02;
	//Column 1
	double m10, m11, m12;
	//Column 2
	double m20, m21, m22;
	//Column 3
	double tx, ty, tz;
	
    public Transform() {
        this.m00 = 1; this.m01 = 0; this.m02 = 0;
        this.m10 = 0; this.m11 = 1; this.m12 = 0;
        this.m20 = 0; this.m21 = 0; this.m22 = 1;
        this.tx = 0; this.ty = 0; this.tz = 0;
    }

    /**
     * Multiplies whole output rows, translation included, so the scale also applies to any earlier
     * translation.
     */
    public void scale(double x, double y, double z) {
        m00 *= x; m10 *= x; m20 *= x; tx *= x;
        m01 *= y; m11 *= y; m21 *= y; ty *= y;
        m02 *= z; m12 *= z; m22 *= z; tz *= z;
    }

    public void translate(double x, double y, double z) {
        tx += x;
        ty += y;
        tz += z;
    }
    
    /**
     * Rotates by a degrees in the x-z plane: the x and z output rows are mixed and the y row is
     * left alone; at 90 degrees the new x row is the old z row and the new z row is the negated
     * old x row.
     */
    public void rotateX(double a) {
        double c, s;
        double t00, t10, t20, t30;
        
        a *= (Math.PI / 180);
        
        c = Math.cos(a);
        s = Math.sin(a);
        
        // store old values
        t00 = m00;
        t10 = m10;
        t20 = m20;
        t30 = tx;
        
        // generate coefficients
        m00 =  (t00*c) + (m02*s);
        m10 =  (t10*c) + (m12*s);
        m20 =  (t20*c) + (m22*s);
        tx =  (t30*c)  + (tz*s);
        
        m02 = (m02*c) - (t00*s);
        m12 = (m12*c) - (t10*s);
        m22 = (m22*c) - (t20*s);
        tz = (tz*c) - (t30*s);
    }

    /**
     * Same as rotateX, but mixes the y and z output rows.
     */
    public void rotateY(double a) {
        double c, s;
        double t00, t10, t20, t30;
        
        a *= (Math.PI / 180);
        
        c = Math.cos(a);
        s = Math.sin(a);
        
        // store old values
        t00 = m01;
        t10 = m11;
        t20 = m21;
        t30 = ty;
        
        // generate coefficients
        m01 =  (t00*c) + (m02*s);
        m11 =  (t10*c) + (m12*s);
        m21 =  (t20*c) + (m22*s);
        ty =  (t30*c)  + (tz*s);
        
        m02 = (m02*c) - (t00*s);
        m12 = (m12*c) - (t10*s);
        m22 = (m22*c) - (t20*s);
        tz = (tz*c) - (t30*s);
    }

    /**
     * Computes t times this, so t is applied after the current transform; every product is built
     * in temporaries before any field is written, which keeps the result right when t is this
     * object.
     */
    public void multiply(Transform t) {
        double t00 , t10,  t20, t30;
        double t01 , t11,  t21, t31;
        double t02 , t12,  t22, t32;
        
        t00 = ((this.m00 * t.m00) + (this.m01 * t.m10) + (this.m02 * t.m20));
        t10 = ((this.m10 * t.m00) + (this.m11 * t.m10) + (this.m12 * t.m20));
        t20 = ((this.m20 * t.m00) + (this.m21 * t.m10) + (this.m22 * t.m20));
        t30 = ((this.tx * t.m00)  + (this.ty * t.m10)  + (this.tz * t.m20) + t.tx);
        
        t01 = ((this.m00 * t.m01) + (this.m01 * t.m11) + (this.m02 * t.m21));
        t11 = ((this.m10 * t.m01) + (this.m11 * t.m11) + (this.m12 * t.m21));
        t21 = ((this.m20 * t.m01) + (this.m21 * t.m11) + (this.m22 * t.m21));
        t31 = ((this.tx * t.m01)  + (this.ty * t.m11)  + (this.tz * t.m21) + t.ty);
        
        t02 = ((this.m00 * t.m02) + (this.m01 * t.m12) + (this.m02 * t.m22));
        t12 = ((this.m10 * t.m02) + (this.m11 * t.m12) + (this.m12 * t.m22));
        t22 = ((this.m20 * t.m02) + (this.m21 * t.m12) + (this.m22 * t.m22));
        t32 = ((this.tx * t.m02)  + (this.ty * t.m12)  + (this.tz * t.m22) + t.tz);
        
        m00 = t00; m10 = t10; m20 = t20; tx = t30;
        m01 = t01; m11 = t11; m21 = t21; ty = t31;
        m02 = t02; m12 = t12; m22 = t22; tz = t32;
    }

    public void identity() {
        tx = 0;
        m00 = 1 ; m10 = 0 ; m20 = 0;
        ty = 0;
        m01 = 0 ; m11 = 1 ; m21 = 0;
        tz = 0;
        m02 = 0 ; m12 = 0 ; m22 = 1;
    }

    /**
     * length counts points, not doubles; source and dest need 3*length entries, and dest may be
     * source since each triple is read before it is written.
     */
    public void transformPoints(double[] source, double[] dest, int length) {
        double x, y, z;
        double q00 =  m00, q10 =  m10, q20 =  m20, qx = tx,
		       q01 =  m01, q11 =  m11, q21 =  m21, qy = ty,
		       q02 =  m02, q12 =  m12, q22 =  m22, qz = tz;
        
        length = (length * 3);
        for (int i = length - 3; i >= 0; i -= 3) {
            x = source[i];
            y = source[i+1];
            z = source[i+2];            
            dest[i]   = x*q00 + y*q10 + z*q20 + qx;
            dest[i+1] = x*q01 + y*q11 + z*q21 + qy;
            dest[i+2] = x*q02 + y*q12 + z*q22 + qz;
        }
    }
}
