/*
 * Models a closed numeric range of a start and an end bound, with Int, Float and Double subclasses
 * that store the bounds as int, float or double. The base class does its overlap, hull and
 * clipping math in double. It reads the bounds through the protected getX and getY and writes
 * results through the abstract setInterval(double, double), so each subclass supplies only storage
 * and casting. Nothing reorders the bounds, so the math assumes start ≤ end. Instances are
 * mutable: union and intersection overwrite the receiver and return whether the two ranges
 * touched.
 */
package gov.priretec.gsd.fiqas.util.datastruct;

public abstract class Interval
{

    protected Interval()
    {

    }

    /**
     * Read hooks that return the bounds widened to double; every base-class operation reads
     * through them, so int and float subclasses share one set of comparisons.
     */
    protected abstract double getX();

    protected abstract double getY();

    /**
     * Write hook that union and intersection use to store their result; each subclass narrows the
     * doubles to its own field type here.
     */
    public abstract void setInterval(double x, double y);

    public abstract String toString();

    public boolean intersect(Interval other)
    {
        return intersectCore(getX(), getY(), other.getX(), other.getY());
    }

    /**
     * True when the closed ranges [x,y] and [px,py] share at least one point, touching ends
     * included. The first two tests catch either end of this range lying inside the other range.
     * The third catches the other range lying wholly inside this one, which the end tests miss.
     * Example: [1,9] against [2,3] fails both end tests, but px=2 lies in [1,9], so the result is
     * true. [1,3] against [3,5] is true because y=3 equals px.
     */
    static boolean intersectCore(double x, double y, double px, double py)
    {
        return x >= px && x <= py || y >= px && y <= py
                || px >= x && px <= y;
    }

    /**
     * Replaces this range with the smallest range covering both, even when they are disjoint, and
     * returns whether they overlapped. Example: [1,3] with [5,7] becomes [1,7] and returns false,
     * so the result also spans the gap from 3 to 5.
     */
    public boolean union(Interval other)
    {
        double x = getX();
        double y = getY();
        double px = other.getX();
        double py = other.getY();

        // The overlap test must run before setInterval overwrites this range's bounds.
        boolean continuous = intersectCore(x, y, px, py);
        x = (x < px) ? x : px;
        y = (y > py) ? y : py;
        setInterval(x, y);

        return continuous;
    }

    /**
     * On overlap, clips this range to the shared part (the larger start and the smaller end) and
     * returns true; otherwise stores NaN bounds and returns false. Example: [1,5] with [3,8]
     * becomes [3,5].
     */
    public boolean intersection(Interval other)
    {
        double x = getX();
        double y = getY();
        double px = other.getX();
        double py = other.getY();

        if (intersectCore(x, y, px, py))
        {
            x = (x > px) ? x : px;
            y = (y < py) ? y : py;
            setInterval(x, y);
            return true;
        }

        // Inside Interval the simple name Double means the nested subclass, so the library
        // constant needs its full name. An Int receiver stores 0 and 0 here, because casting NaN
        // to int yields 0; a Float or Double keeps NaN.
        setInterval(java.lang.Double.NaN, java.lang.Double.NaN);
        return false;
    }

    /**
     * Public read of either bound as a double for any subclass, since getX and getY are protected.
     */
    public double getStartValue ()
    {
        return getX();
    }

    public double getEndValue ()
    {
        return getY();
    }


    //------------------------------------------------------------------------//
    //------------------------------------------------------------------------//
    //------------------------------------------------------------------------//


    public static class Int extends Interval
    {
        private int x;
        private int y;

        public Int(int x, int y)
        {
            this.x = x;
            this.y = y;
        }

        /**
         * Copies an interval of any subclass; the casts drop fractions toward zero, so a Double
         * [-2.7, 2.7] becomes [-2, 2].
         */
        public Int(Interval other)
        {
            this((int) other.getX(), (int) other.getY());
        }

        public void setInterval(int x, int y)
        {
            this.x = x;
            this.y = y;
        }

        /**
         * Closed test: a value equal to either bound counts as inside.
         */
        public boolean contains(int px)
        {
            return px >= x && px <= y;
        }

        /**
         * Same hull-and-report rule as the inherited union, but it takes int bounds and writes the
         * fields directly.
         */
        public boolean union(int px, int py)
        {
            boolean continuous = intersectCore(px, py, x, y);
            x = (px < x) ? px : x;
            y = (py > y) ? py : y;
            return continuous;
        }

        /**
         * Clips to the overlap like the inherited intersection, but a disjoint pair leaves [0,0]
         * instead of NaN.
         */
        public boolean intersection(int px, int py)
        {
            if (intersectCore(x, y, px, py))
            {
                x = (px > x) ? px : x;
                y = (py < y) ? py : y;
                return true;
            }
            x = 0;
            y = 0;
            return false;
        }

        @Override
        protected double getX ()
        {
            return x;
        }

        @Override
        protected double getY ()
        {
            return y;
        }

        @Override
        public void setInterval(double x, double y)
        {
            // The cast truncates toward zero, so 3.9 is stored as 3.
            this.x = (int) x;
            this.y = (int) y;
        }

        public String toString ()
        {
            return new String("Int Interval: " + x + "->" + y);
        }

    }


  //------------------------------------------------------------------------//
  //------------------------------------------------------------------------//
  //------------------------------------------------------------------------//


    public static class Float extends Interval
    {
        /**
         * These fields are package-private, unlike Int's, so other code in this package can read
         * or write them directly.
         */
        float x;
        float y;

        /**
         * int bounds widen to float, so values larger in size than 2^24 may round.
         */
        public Float(int x, int y)
        {
            this.x = x;
            this.y = y;
        }

        public Float(float x, float y)
        {
            this.x = x;
            this.y = y;
        }

        public Float(Interval other)
        {
            this((float) other.getX(), (float) other.getY());
        }

        public void setInterval(int x, int y)
        {
            this.x = x;
            this.y = y;
        }

        public void setInterval(float x, float y)
        {
            this.x = x;
            this.y = y;
        }

        public boolean contains(int px)
        {
            return px >= x && px <= y;
        }

        public boolean contains(float px)
        {
            return px >= x && px <= y;
        }

        /**
         * The union overloads widen the arguments for the overlap test, then keep the smaller
         * start and the larger end.
         */
        public boolean union(int px, int py)
        {
            boolean continuous = intersectCore(px, py, x, y);
            x = (px < x) ? px : x;
            y = (py > y) ? py : y;
            return continuous;
        }

        public boolean union(float px, float py)
        {
            boolean continuous = intersectCore(px, py, x, y);
            x = (px < x) ? px : x;
            y = (py > y) ? py : y;
            return continuous;
        }

        /**
         * In these overloads a disjoint pair resets both bounds to 0, whereas the inherited
         * intersection stores NaN.
         */
        public boolean intersection(int px, int py)
        {
            if (intersectCore(x, y, px, py))
            {
                x = (px > x) ? px : x;
                y = (py < y) ? py : y;
                return true;
            }
            x = 0f;
            y = 0f;
            return false;
        }

        public boolean intersection(float px, float py)
        {
            if (intersectCore(x, y, px, py))
            {
                x = (px > x) ? px : x;
                y = (py < y) ? py : y;
                return true;
            }
            x = 0f;
            y = 0f;
            return false;
        }

        /**
         * Returns the bounds as float, without the widening that getStartValue and getEndValue
         * apply.
         */
        public float getStart()
        {
            return x;
        }

        public float getEnd()
        {
            return y;
        }

        @Override
        protected double getX ()
        {
            return x;
        }

        @Override
        protected double getY ()
        {
            return y;
        }

        @Override
        public void setInterval(double x, double y)
        {
            // Narrowing to float may round large or very precise values.
            this.x = (float) x;
            this.y = (float) y;
        }

        public String toString ()
        {
            return new String("Float Interval: " + x + "->" + y);
        }

    }


  //------------------------------------------------------------------------//
  //------------------------------------------------------------------------//
  //------------------------------------------------------------------------//


    public static class Double extends Interval
    {
        double x;
        double y;

        public Double(int x, int y)
        {
            this.x = x;
            this.y = y;
        }

        public Double(float x, float y)
        {
            this.x = x;
            this.y = y;
        }

        public Double(double x, double y)
        {
            this.x = x;
            this.y = y;
        }

        /**
         * No cast is needed: every int and float bound converts to double exactly.
         */
        public Double(Interval other)
        {
            this(other.getX(), other.getY());
        }

        public void setInterval(int x, int y)
        {
            this.x = x;
            this.y = y;
        }

        public void setInterval(float x, float y)
        {
            this.x = x;
            this.y = y;
        }

        public boolean contains(int px)
        {
            return px >= x && px <= y;
        }

        public boolean contains(float px)
        {
            return px >= x && px <= y;
        }

        public boolean contains(double px)
        {
            return px >= x && px <= y;
        }

        public boolean union(int px, int py)
        {
            boolean continuous = intersectCore(px, py, x, y);
            x = (px < x) ? px : x;
            y = (py > y) ? py : y;
            return continuous;
        }

        public boolean union(float px, float py)
        {
            boolean continuous = intersectCore(px, py, x, y);
            x = (px < x) ? px : x;
            y = (py > y) ? py : y;
            return continuous;
        }

        public boolean union(double px, double py)
        {
            boolean continuous = intersectCore(px, py, x, y);
            x = (px < x) ? px : x;
            y = (py > y) ? py : y;
            return continuous;
        }

        public boolean intersection(int px, int py)
        {
            if (intersectCore(x, y, px, py))
            {
                x = (px > x) ? px : x;
                y = (py < y) ? py : y;
                return true;
            }
            x = 0.d;
            y = 0.d;
            return false;
        }

        public boolean intersection(float px, float py)
        {
            if (intersectCore(x, y, px, py))
            {
                x = (px > x) ? px : x;
                y = (py < y) ? py : y;
                return true;
            }
            x = 0.d;
            y = 0.d;
            return false;
        }

        /**
         * A disjoint pair resets both bounds to 0 here, as in the other primitive overloads.
         */
        public boolean intersection(double px, double py)
        {
            if (intersectCore(x, y, px, py))
            {
                x = (px > x) ? px : x;
                y = (py < y) ? py : y;
                return true;
            }
            x = 0.d;
            y = 0.d;
            return false;
        }

        public double getStart()
        {
            return x;
        }

        public double getEnd()
        {
            return y;
        }

        @Override
        protected double getX ()
        {
            return x;
        }

        @Override
        protected double getY ()
        {
            return y;
        }

        @Override
        public void setInterval (double x, double y)
        {
            // Stores the bounds unchanged, so union and intersection results keep full double
            // precision.
            this.x = x;
            this.y = y;
        }

        @Override
        public String toString ()
        {
            return new String("Float Interval: " + x + "->" + y);
        }


    }


}
