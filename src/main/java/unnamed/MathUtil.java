package unnamed;

// Maths that CLDC 1.1 leaves out.
public final class MathUtil
{
   // arc tangent in radians, like Math.atan (error below 1e-6)
   public static float atan(float x)
   {
      final boolean negative = x < 0;
      if (negative) x = -x;
      final boolean inverted = x > 1;
      if (inverted) x = 1 / x;
      // fold [tan(pi/12), 1] onto [-tan(pi/12), tan(pi/12)]: atan(x) = pi/6 + atan((x*sqrt3 - 1) / (x + sqrt3))
      final boolean shifted = x > 0.2679492f;
      if (shifted) x = (x * 1.7320508f - 1) / (x + 1.7320508f);
      final float x2 = x * x;
      float a = x * (1 - x2 * (0.33333334f - x2 * (0.2f - x2 * 0.14285715f)));
      if (shifted) a += 0.5235988f;
      if (inverted) a = 1.5707964f - a;
      return negative ? -a : a;
   }
}
