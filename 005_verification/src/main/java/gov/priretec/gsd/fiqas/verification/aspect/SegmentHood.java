/*
 * Builds weighted histograms of per-dimension scores over a key's neighbourhood and compares two
 * such histograms row by row with a Kolmogorov-Smirnov style probability. The agree methods call
 * the public addHoodDistr overloads, which fold one map or a list of maps into a single
 * len-by-histNumBins array. Each fold goes through the private addHoodDistr, which asks coreGetter
 * for a variant of AddHoodDistrCore matching the ego, zero-weight and confidence settings, and
 * that variant's run adds weights into the array. agreement then turns each row pair into a
 * probability through kolmogorovProb. Every method reads the same neighbourhood map, bin settings
 * and cached orientation exponents, and none of them changes that state after construction.
 */
package gov.priretec.gsd.fiqas.verification.aspect;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ForkJoinPool;

/**
 * Holds a neighbourhood map and fixed histogram and orientation settings; the map passed in is
 * stored by reference, so later changes made through the caller's reference are seen by every
 * method here.
 */
public class SegmentHood {
    /**
     * One neighbour of a key with its distance weight; the boxed weight is unboxed when passed to
     * adjustDistanceWeightWithOrientation, so a null weight throws NullPointerException there.
     */
    public static class SegmentWeight {
        public SegmentWeight(String seg, Double weight) {
            key = seg;
            this.weight = weight;
        }

        public String toString() {
            return key + ": " + weight;
        }

        public final String key;
        public final Double weight;
    }

    public SegmentHood(final int histNumBins,
            final Map<String, List<SegmentWeight>> segHood,
            final double orientationInfluence) {
        this.segHoodMap = segHood;
        this.histNumBins = histNumBins;
        // Highest bin index, used both to scale scores into bins and to scale a bin index back
        // into a score.
        this.histMaxBin = histNumBins - 1;
        this.orientInfluence = orientationInfluence;
        // Exponent used for a 0 degree difference, cached because every run method asks for
        // exactly 0 and 60 degrees; with orientationInfluence 8 it is 1/8 = 0.125.
        this.gammaZero = Math.pow(orientationInfluence, -1D);
        // Exponent for a 60 degree difference, orientationInfluence to the power 1/3; with
        // influence 8 this is 2, so a weight of 0.5 becomes 0.25.
        this.gammaSixty = Math.pow(orientationInfluence, (60D / 45D) - 1D);
    }
    
    public SegmentHood(final int histNumBins,
            final Map<String, List<SegmentWeight>> segHood,
            final double orientationInfluence, final ForkJoinPool fjp) {
        this(histNumBins, segHood, orientationInfluence);
    }

    // Exposes Map internals
    public Set<String> getKeySet() {
        return segHoodMap.keySet();
    }

    public List<SegmentWeight> get(final String key) {
        return segHoodMap.get(key);
    }

    // Assumes impactMap isn't changing while agreement is being calculated
    public double[] agreeWithoutConf(
            final String key, final Map<String, double[]> impactMap,
            final Map<String, double[]> otherImpactMap) {
        // Uses plain impact arrays with no confidence half, so hasConf false picks a NoConf core
        // with ego and zero-weight scale both 1; either histogram is null, and so is the result,
        // when the key has no neighbourhood.
        return agreement(addHoodDistr(key, false, impactMap, null),
                addHoodDistr(key, false, otherImpactMap, null));
    }

    // Assumes impactAndConfMap isn't changing while agreement is being calculated
    public Map<String, double[]> agreeWithConf(
            final Map<String, double[]> impactAndConfMap,
            final Map<String, double[]> otherImpactAndConfMap) {
        final Map<String, double[]> agreeMap = new HashMap<>();

        // Each key of the first map gets an entry, and an entry is null when that key has no
        // neighbourhood list, because addHoodDistr then leaves its null start value and agreement
        // returns null.
        for (String key: impactAndConfMap.keySet()) {
            agreeMap.put(key, agreeWithConf(key, impactAndConfMap,
                            otherImpactAndConfMap));
        }

        return agreeMap;
    }

    // Assumes impactAndConfMap isn't changing while agreement is being calculated
    public double[] agreeWithConf(
            final String key, final Map<String, double[]> impactAndConfMap,
            final Map<String, double[]> otherImpactAndConfMap) {
        return agreement(addHoodDistr(key, true, impactAndConfMap, null),
                addHoodDistr(key, true, otherImpactAndConfMap, null));
    }

    // Assumes the maps aren't changing while agreement is being calculated
    public double[] agreeAllWithConf(
            final String key, final Map<String, double[]> impactAndConfMap,
            final List<Map<String, double[]>> otherImpactAndConfMaps) {
        // All other maps are summed into one histogram, not averaged, so its total mass grows with
        // the number of maps; that mass enters kolmogorovProb as a sample size and makes the test
        // stricter than a comparison against a single map.
        return agreement(addHoodDistr(key, true, impactAndConfMap, null),
                         addHoodDistr(key, true, otherImpactAndConfMaps, null));
    }
    
    // Assumes impactAndConfMap isn't changing while agreement is being calculated
    public double[] agreeAllWithConf(
            final String key, final Map<String, double[]> impactAndConfMap,
            final double ego, final double zeroWeightScale,
            final List<Map<String, double[]>> otherImpactAndConfMaps) {
        // extraScalar is 1.0 on both sides, so only ego and zeroWeightScale change the weights.
        return agreement(addHoodDistr(key, ego, zeroWeightScale, 1.0, true, impactAndConfMap, null),
                addHoodDistr(key, ego, zeroWeightScale, 1.0, true, otherImpactAndConfMaps, null));
    }
    
    // Assumes impactAndConfMap isn't changing while agreement is being calculated
    public double[] agreeAllWithConf(
            final String key, final Map<String, double[]> impactAndConfMap,
            final double ego, final double zeroWeightScale, double extraScalar,
            final List<Map<String, double[]>> otherImpactAndConfMaps) {
        // The same extraScalar scales both histograms; the CDFs are unchanged, but both masses
        // grow by that factor, so the statistic passed to the tail function grows by its square
        // root: with extraScalar 4 and masses 8 and 8, sqrt(32*32/64) = 4 replaces sqrt(8*8/16) =
        // 2 and the gap is weighted twice as much.
        return agreement(addHoodDistr(key, ego, zeroWeightScale, extraScalar, true, impactAndConfMap, null),
                addHoodDistr(key, ego, zeroWeightScale, extraScalar, true, otherImpactAndConfMaps, null));
    }
    
    /**
     * Compares the key's histogram against the mean of the other maps' histograms, which keeps the
     * other side's mass at the scale of one map, unlike the summing overloads.
     */
    public double[] agreeAllAvgWithConf(
            final String key, final Map<String, double[]> impactAndConfMap,
            final List<Map<String, double[]>> otherImpactAndConfMaps) {
        double[][] otherDistr = null;
        // Counts every map in the list, including empty ones that leave otherDistr as it was.
        double cnt = 0;

        for (Map<String, double[]> otherImpactAndConfMap : otherImpactAndConfMaps) {
            // Each pass adds into the same array; the first non-empty map with a neighbourhood for
            // key allocates it.
            otherDistr = addHoodDistr(key, true, otherImpactAndConfMap, otherDistr);
            ++cnt;
        }
        
        // Null when the list is empty, every map is empty, or the key has no neighbourhood; cnt is
        // then never used as a divisor.
        if (otherDistr == null) {
            return null;
        }

        // Divides each bin by the map count; with 3 maps whose bin sums are 2, 4 and 0, the
        // averaged bin is 2.
        for (int i = 0; i < otherDistr.length; ++i) {
            for (int j = 0; j < otherDistr[i].length; ++j) {
                otherDistr[i][j] /= cnt;
            }
        }

        return agreement(addHoodDistr(key, true, impactAndConfMap, null), otherDistr);
    }

    public double[] agreement(
            final String key, final Map<String, double[]> impactAndConfMap,
            final double[][] otherDistr) {
        return agreement(addHoodDistr(key, true, impactAndConfMap, null),
                         otherDistr);
    }
    
    /**
     * Returns one probability per row; a row is NaN when either row has zero total weight and 1
     * when the two CDFs match exactly.
     */
    public double[] agreement(final double[][] hoodDistr1,
            final double[][] hoodDistr2) {
        if (hoodDistr1 == null || hoodDistr2 == null) {
            return null;
        }

        int len = hoodDistr1.length;

        // Only the row counts are compared; each row must hold at least histNumBins entries, since
        // dist2Cdf and the KS loop read that many.
        if (hoodDistr2.length != len) {
            throw new RuntimeException("Passed distributions are not the same size");
        }

        double[] ans = new double[len];

        for (int i = 0; i < len; ++i) {
            ans[i] = kolmogorovProb(hoodDistr1[i], hoodDistr2[i]);
        }
        
        return ans;
    }
    
    /**
     * Reports, for each row, the position of its heaviest bin scaled back to the 0 to 1 score
     * range and rounded to a grid of 1/decPlace.
     */
    public double[] getMeasureOfCenterForHood(final double[][] hoodDistr,
                                              final double decPlace) {
        
        int len = hoodDistr.length;
        double div = histMaxBin;        
        double[] ans = new double[len];

        for (int idx = 0; idx < len; ++idx) {
            int maxIdx = -1;
            double maxScore = 0.0;
            double[] hd = hoodDistr[idx];
            
            // Scanning from the top bin down with a strict comparison keeps the highest index
            // among tied maxima.
            for (int i = hd.length - 1; i >= 0; --i) {
                if (maxScore < hd[i]) {
                    maxScore = hd[i];
                    maxIdx = i;
                }
            }

            // A row with no positive entry has no mode and gets NaN.
            if (maxIdx < 0) {
                ans[idx] = Double.NaN;
            } else {
                // With 4 bins (histMaxBin 3), maxIdx 1 and decPlace 100: 1/3 * 100 = 33.33,
                // rounded to 33, giving 0.33.
                ans[idx] = Math.round(maxIdx / div * decPlace) / decPlace;
            }
        }

        return ans;
    }

    /**
     * ego and zeroWeightScale of 1 select one of the two NoEgoNoZws cores; distr is added into and
     * returned, or allocated when null.
     */
    public double[][] addHoodDistr(final String key, final boolean hasConf,
            final Map<String, double[]> impactAndConfMap, final double[][] distr) {
        return addHoodDistr(key, 1, 1, 1, hasConf, impactAndConfMap, distr);
    }

    public double[][] addHoodDistr(final String key, final double extraScalar, 
            final boolean hasConf,
            final Map<String, double[]> impactAndConfMap, final double[][] distr) {
        return addHoodDistr(key, 1, 1, extraScalar, hasConf, impactAndConfMap, distr);
    }

    /**
     * Folds each map into one running array in iteration order; an empty iterable returns distr as
     * passed, which may be null.
     */
    public double[][] addHoodDistr(
            final String key, final boolean hasConf,
            final Iterable<Map<String, double[]>> impactAndConfMaps,
            final double[][] distr) {
        double[][] rd = distr;

        for (final Map<String, double[]> impactAndConfMap : impactAndConfMaps) {
            rd = addHoodDistr(key, 1, 1, 1, hasConf, impactAndConfMap, rd);
        }
        
        return rd;
    }
    
    public double[][] addHoodDistr(
            final String key, double extraScalar, final boolean hasConf,
            final Iterable<Map<String, double[]>> impactAndConfMaps,
            final double[][] distr) {
        double[][] rd = distr;

        for (final Map<String, double[]> impactAndConfMap : impactAndConfMaps) {
            rd = addHoodDistr(key, 1, 1, extraScalar, hasConf, impactAndConfMap, rd);
        }
        
        return rd;
    }

    /**
     * Same fold with ego and zeroWeightScale applied to every map.
     */
    public double[][] addHoodDistr(
            final String key, final double ego, double zeroWeightScale,
            final boolean hasConf,
            final Iterable<Map<String, double[]>> impactAndConfMaps,
            final double[][] distr) {
        double[][] rd = distr;

        for (final Map<String, double[]> impactAndConfMap : impactAndConfMaps) {
            rd = addHoodDistr(key, ego, zeroWeightScale, 1, hasConf, impactAndConfMap, rd);
        }
        
        return rd;
    }

    public double[][] addHoodDistr(
            final String key, final double ego, double zeroWeightScale,
            double extraScalar, final boolean hasConf,
            final Iterable<Map<String, double[]>> impactAndConfMaps,
            final double[][] distr) {
        double[][] rd = distr;

        for (final Map<String, double[]> impactAndConfMap : impactAndConfMaps) {
            rd = addHoodDistr(key, ego, zeroWeightScale, extraScalar, hasConf, impactAndConfMap, rd);
        }
        
        return rd;
    }

    private double[][] addHoodDistr(
            final String key, final double ego, double zeroWeightScale,
            double extraScalar, final boolean hasConf,
            final Map<String, double[]> impactAndConfMap,
            final double[][] distr) {
        // An empty map returns before a core is made; this matters because run reads the first
        // value through iterator().next(), which throws NoSuchElementException on an empty map.
        if (impactAndConfMap.isEmpty()) {
            return distr;
        }
        
        // A fresh core is made on each call and keeps the parameters in final fields, so no core
        // state is shared between calls.
        final AddHoodDistrCore ahdc =
            coreGetter.getCore(ego, zeroWeightScale, extraScalar, hasConf);
        
        return ahdc.run(key, impactAndConfMap, distr);
    }

    /**
     * Maps a score to a bin index in 0..histMaxBin; scores at or below zero go to bin 0 and scores
     * above 1 go to the top bin.
     */
    private int mapToBin(final double score) {
        if (score <= 0D) {
            return 0;
        } else {
            // The small offset keeps rounding error from dropping a score into the bin below: with
            // histMaxBin 100, 0.57 * 100 is 56.99999999999999 in double and would truncate to 56,
            // but the offset lifts it to bin 57.
            int bin =(int) ((score * histMaxBin) + 1e-12);

            if (bin > histMaxBin) {
                bin = histMaxBin;
            }

            return bin;
        }
    }

    /**
     * Replaces the histogram in place with its cumulative sum divided by the total and returns the
     * total; with a zero total every entry becomes NaN from 0/0, so callers check the return value
     * first.
     */
    private double dist2Cdf(final double[] dist) {
        double sum = 0D;
        double s = 0D;
        
        for (int i = 0; i < histNumBins; ++i) {
            sum += dist[i];
        }

        for (int i = 0; i < histNumBins; ++i) {
            s += dist[i];
            dist[i] = s / sum;
        }
        
        return sum;
    }
    
    // Kolmogorov-Smirnov test that two histograms are from the same distribution
    // Assume equal length
    private double kolmogorovProb(final double[] distr1, final double[] distr2) {
        // Copies are taken because dist2Cdf overwrites its argument, and the caller's histograms
        // must stay intact for later accumulation or comparison.
        double[] cpyDistr1 = Arrays.copyOf(distr1, distr1.length);
        double[] cpyDistr2 = Arrays.copyOf(distr2, distr2.length);
        double sum1 = dist2Cdf(cpyDistr1);
        double sum2 = dist2Cdf(cpyDistr2);

        // A histogram with no weight has no distribution to compare, so the result is NaN.
        if (sum1 == 0D || sum2 == 0D) {
            return Double.NaN;
        }
        
        double maxDiff = 0D;

        // Largest absolute gap between the two CDFs over all bins; it lies between 0 and 1.
        for (int i = 0; i < histNumBins; ++i) {
            double diff = cpyDistr1[i] - cpyDistr2[i];

            if (diff < 0D) {
                diff = -diff;
            }

            if (maxDiff < diff) {
                maxDiff = diff;
            }
        }

        return kolmogorovProb(maxDiff, sum1, sum2);
    }

    /**
     * Uses the two histogram masses as sample sizes: the gap dn is scaled by sqrt(n*m/(n+m)); with
     * masses 8 and 8 and gap 0.5, the statistic is sqrt(64/16) * 0.5 = 1.
     */
    private double kolmogorovProb(final double dn, final double n,
            final double m) {
        // Identical CDFs return 1 directly, skipping the approximation.
        if (dn == 0D) {
            return 1D;
        }

        return kolmogorovProb(Math.sqrt((m * n) / (m + n)) * dn);
    }

    /**
     * Approximates the tail probability of the Kolmogorov distribution with piecewise formulas
     * chosen by the size of the statistic; the result falls from 1 toward 0 as the statistic
     * grows.
     */
    private double kolmogorovProb(final double z) {
        double p;

        double[] fj = { -2D, -8D, -18D, -32D };
        double[] r = new double[4];

        double w = 2.50662827;
        double c1 = -1.2337005501361697;
        double c2 = -11.103304951225528;
        double c3 = -30.842513753404244;

        // The statistic is used by absolute value, so its sign has no effect.
        double u = z < 0D ? -z : z;

        // Small statistics count as full agreement.
        if (u < 0.2D) {
            p = 1D;
        } else if (u < 0.755D) {
            double v = (1D / (u * u));
            p = 1D - w * (Math.exp(c1 * v) + Math.exp(c2 * v) + Math.exp(c3 * v)) / u;
        } else if (u < 6.8116D) {
            int j;

            r[1] = 0D;
            r[2] = 0D;
            r[3] = 0D;

            double v = u * u;
            // Fewer terms are needed as u grows: u = 1 gives 3 terms and p = 2(e^-2 - e^-8 +
            // e^-18), about 0.27, while u = 2 gives 1 term and p = 2e^-8, about 0.00067.
            int maxj = (int) (3D / u);

            if (maxj < 1) {
                maxj = 1;
            }

            for (j = 0; j < (maxj); ++j) {
                r[j] = Math.exp(fj[j] * v);
            }

            p = 2D * (r[0] - r[1] + r[2] - r[3]);
        } else {
            // Very large statistics give probability 0.
            p = 0D;
        }

        return p;
    }

    /**
     * Passes the signed difference of the two angles on, and the folding below handles its sign.
     */
    public double adjustDistanceWeightWithOrientation(
            final double distWeight, final double degree1,
            final double degree2) {
        return adjustDistanceWeightWithOrientation(distWeight,
                degree1 - degree2);
    }

    public double adjustDistanceWeightWithOrientation(
            final double distWeight, double deltaDegree) {
        final double gamma;

        // Exact 0 and 60 reuse the exponents cached by the constructor; any other value is
        // computed below, and the formula gives the same numbers for 0 and 60.
        if (deltaDegree == 0D) {
            gamma = gammaZero;
        } else if (deltaDegree == 60D) {
            gamma = gammaSixty;
        } else {
            // Folding maps a difference within plus or minus 180 degrees into 0..90, so 135 and
            // -45 both become 45.
            if (deltaDegree < 0D) {
                deltaDegree = -deltaDegree;
            }

            if (deltaDegree > 90D) {
                deltaDegree = 180D - deltaDegree;
            }
        
            // exponent runs from -1 (0 degrees) to 1 (90 degrees)
            gamma = Math.pow(orientInfluence, (deltaDegree / 45D) - 1D);
        }

        // With orientInfluence 2 and distWeight 0.25, 0 degrees gives gamma 0.5 and 0.5, 45 gives
        // gamma 1 and 0.25, 90 gives gamma 2 and 0.0625; when the weight is below 1 and the
        // influence above 1, aligned neighbours keep more weight.
        final double ans = Math.pow(distWeight, gamma);

        return ans;
    }
    
    /**
     * Base instance used only as a factory; its own run is never called through getCore, since
     * getCore always returns a subclass.
     */
    private final AddHoodDistrCore coreGetter = new AddHoodDistrCore();
    
    /**
     * Base type of the accumulation variants; being an inner class, each variant reads get,
     * histNumBins, mapToBin and adjustDistanceWeightWithOrientation of the enclosing SegmentHood.
     */
    class AddHoodDistrCore {
        
        AddHoodDistrCore getCore(final double ego, final double zeroWeightScale,
                                 final double extraScalar, final boolean hasConf) {
            // Exact comparisons with 1 pick a variant that skips the ego power or the zero-impact
            // factor; those steps are identities at 1, so every variant yields the values of the
            // full one up to floating-point rounding order.
            final boolean hasEgo = (ego != 1);
            final boolean hasZws = (zeroWeightScale != 1);

            if (hasEgo) {
                if (hasZws) {
                    if (hasConf) {
                        return new YesEgoYesZwsYesConf(ego, zeroWeightScale, extraScalar);
                    } else {
                        return new YesEgoYesZwsNoConf(ego, zeroWeightScale, extraScalar);
                    }
                } else {
                    if (hasConf) {
                        return new YesEgoNoZwsYesConf(ego, extraScalar);
                    } else {
                        return new YesEgoNoZwsNoConf(ego, extraScalar);
                    }
                }
            } else {
                if (hasZws) {
                    if (hasConf) {
                        return new NoEgoYesZwsYesConf(zeroWeightScale, extraScalar);
                    } else {
                        return new NoEgoYesZwsNoConf(zeroWeightScale, extraScalar);
                    }
                } else {
                    if (hasConf) {
                        return new NoEgoNoZwsYesConf(extraScalar);
                    } else {
                        return new NoEgoNoZwsNoConf(extraScalar);
                    }
                }
            }
        }

        /**
         * Default run returning null, overridden by each variant.
         */
        double[][] run(final String key,
                final Map<String, double[]> impactAndConfMap,
                final double[][] distr) {
            return null;
        }

        /**
         * Full variant: applies confidence, the ego power for the key's own entry, zeroWeightScale
         * for exact-zero impacts, and extraScalar.
         */
        class YesEgoYesZwsYesConf extends AddHoodDistrCore {
            YesEgoYesZwsYesConf(final double ego,
                                final double zeroWeightScale) {
                this(ego, zeroWeightScale, 1);
            }
            
            YesEgoYesZwsYesConf(final double ego,
                                final double zeroWeightScale,
                                final double extraScalar) {
                this.ego = ego;
                this.zeroWeightScale = zeroWeightScale;
                this.extraScalar = extraScalar;
            }

            double[][] run(final String key,
                    final Map<String, double[]> impactAndConfMap,
                    double[][] distr) {
                double[] impactAndConfs;
                // The key's neighbour list; a key absent from the neighbourhood map leaves distr
                // as passed, possibly null.
                final List<SegmentWeight> swList = get(key);

                if (swList != null) {
                    int idx, len;
                    double conf;
                    double impact;
                    boolean isSelf;

                    // first half holds impacts, second half their confidences
                    len = impactAndConfMap.values().iterator().next().length / 2;

                    // Allocated only on the first contribution; a passed array is added into and
                    // must have len rows of histNumBins bins.
                    if (distr == null) {
                        distr = new double[len][histNumBins];
                    }

                    // Index 0 holds the neighbour weight for the same dimension (0 degrees), index
                    // 1 for any other dimension (60 degrees); both are recomputed per neighbour.
                    final double[] distOrientWeights = new double[2];
                    
                    for (SegmentWeight sw : swList) {
                        // A neighbourhood list may contain the key itself; that entry alone gets
                        // the ego power.
                        isSelf = key.equals(sw.key);
                        impactAndConfs = impactAndConfMap.get(sw.key);

                        // Neighbours with no array in this map add nothing.
                        if (impactAndConfs != null) {
                            distOrientWeights[0] =
                                adjustDistanceWeightWithOrientation(sw.weight, 0);
                            distOrientWeights[1] =
                                adjustDistanceWeightWithOrientation(sw.weight, 60);

                            // ii walks the confidence half in step with i over the impact half.
                            for (int i = 0, ii = len; i < len; ++i, ++ii) {
                                impact = impactAndConfs[i];
                                conf = impactAndConfs[ii];
                                idx = mapToBin(impact);

                                // Each impact is added to every row j, heavier in its own row:
                                // with orientInfluence 2, weight 0.25 and confidence 1, an impact
                                // of 0.3 in dimension 0 with 11 bins adds 0.5 to row 0 bin 3 and
                                // 0.25^1.26, about 0.17, to each other row's bin 3.
                                for (int j = 0; j < len; ++j) {
                                    double combWeight = conf * (distOrientWeights[j == i ? 0 : 1]);
                                    
                                    if (isSelf) {
                                        // The power is applied to the product of confidence and
                                        // weight, before the zero-impact and extraScalar factors.
                                        combWeight = Math.pow(combWeight, ego);
                                    }

                                    // Only an exact zero is scaled; negative impacts also land in
                                    // bin 0 but keep their full weight.
                                    if (impact == 0D) {
                                        combWeight *= zeroWeightScale;
                                    }

                                    combWeight *= extraScalar;
                                    
                                    distr[j][idx] += combWeight;
                                }
                            }
                        }
                    }
                }

                return distr;
            }

            final double ego;
            final double zeroWeightScale;
            final double extraScalar;
        }
        
        /**
         * Variant for plain impact arrays: len is the full array length and confidence counts as
         * 1, so the orientation weight alone is used.
         */
        class YesEgoYesZwsNoConf extends AddHoodDistrCore {
            YesEgoYesZwsNoConf(final double ego,
                               final double zeroWeightScale) {
                this(ego, zeroWeightScale, 1);
            }
            
            YesEgoYesZwsNoConf(final double ego,
                               final double zeroWeightScale,
                               final double extraScalar) {
                this.ego = ego;
                this.zeroWeightScale = zeroWeightScale;
                this.extraScalar = extraScalar;
            }

            double[][] run(final String key,
                    final Map<String, double[]> impactMap,
                    double[][] distr) {
                final List<SegmentWeight> swList = get(key);

                if (swList != null) {
                    int idx, len;
                    double impact;

                    // Read from the map's first value, so all impact arrays must share this
                    // length.
                    len = impactMap.values().iterator().next().length;

                    if (distr == null) {
                        distr = new double[len][histNumBins];
                    }

                    final double[] combWeights = new double[2];
                    boolean isSelf;
                    
                    for (SegmentWeight sw : swList) {
                        isSelf = key.equals(sw.key);
                        
                        final double[] impacts = impactMap.get(sw.key);

                        if (impacts != null) {
                            combWeights[0] =
                                adjustDistanceWeightWithOrientation(sw.weight, 0);
                            combWeights[1] =
                                adjustDistanceWeightWithOrientation(sw.weight, 60);

                            for (int i = 0; i < len; ++i) {
                                impact = impacts[i];
                                idx = mapToBin(impact);

                                for (int j = 0; j < len; ++j) {
                                    // Same dimension takes the 0 degree weight, every other
                                    // dimension the 60 degree weight.
                                    double combWeight = combWeights[j == i ? 0 : 1];
                                    
                                    if (isSelf) {
                                        combWeight = Math.pow(combWeight, ego);
                                    }

                                    // Exact-zero impacts are scaled before extraScalar is applied.
                                    if (impact == 0D) {
                                        combWeight *= zeroWeightScale;
                                    }

                                    combWeight *= extraScalar;
                                    distr[j][idx] += combWeight;
                                }
                            }
                        }
                    }
                }

                return distr;
            }

            final double ego;
            final double zeroWeightScale;
            final double extraScalar;
        }

        /**
         * Confidence variant without zero-impact scaling: impacts of 0 count like any other value
         * in bin 0.
         */
        class YesEgoNoZwsYesConf extends AddHoodDistrCore {
            YesEgoNoZwsYesConf(final double ego) {
                this(ego, 1);
            }
            
            YesEgoNoZwsYesConf(final double ego,
                               final double extraScalar) {
                this.ego = ego;
                this.extraScalar = extraScalar;
            }
            
            double[][] run(final String key,
                           final Map<String, double[]> impactAndConfMap,
                           double[][] distr) {
                double[] impactAndConfs;
                final List<SegmentWeight> swList = get(key);

                if (swList != null) {
                    int idx, len;
                    double conf;
                    double impact;
                    boolean isSelf;

                    // Arrays hold impacts then confidences, so len is half their length.
                    len = impactAndConfMap.values().iterator().next().length / 2;

                    if (distr == null) {
                        distr = new double[len][histNumBins];
                    }

                    final double[] distOrientWeights = new double[2];
                    
                    for (SegmentWeight sw : swList) {
                        isSelf = key.equals(sw.key);
                        impactAndConfs = impactAndConfMap.get(sw.key);

                        if (impactAndConfs != null) {
                            distOrientWeights[0] =
                                adjustDistanceWeightWithOrientation(sw.weight, 0);
                            distOrientWeights[1] =
                                adjustDistanceWeightWithOrientation(sw.weight, 60);

                            for (int i = 0, ii = len; i < len; ++i, ++ii) {
                                impact = impactAndConfs[i];
                                conf = impactAndConfs[ii];
                                idx = mapToBin(impact);

                                for (int j = 0; j < len; ++j) {
                                    double combWeight = conf * (distOrientWeights[j == i ? 0 : 1]);
                                    
                                    if (isSelf) {
                                        // Ego power on confidence times weight for the key's own
                                        // entry only.
                                        combWeight = Math.pow(combWeight, ego);
                                    }
                                    
                                    combWeight *= extraScalar;
                                    distr[j][idx] += combWeight;
                                }
                            }
                        }
                    }
                }

                return distr;
            }

            final double ego;
            final double extraScalar;
        }
        
        /**
         * Plain-impact variant with the ego power and no zero-impact scaling.
         */
        class YesEgoNoZwsNoConf extends AddHoodDistrCore {
            YesEgoNoZwsNoConf(final double ego) {
                this(ego, 1);
            }
            
            YesEgoNoZwsNoConf(final double ego,
                              final double extraScalar) {
                this.ego = ego;
                this.extraScalar = extraScalar;
            }
            
            double[][] run(final String key,
                           final Map<String, double[]> impactMap,
                           double[][] distr) {
                final List<SegmentWeight> swList = get(key);

                if (swList != null) {
                    int idx, len;
                    double impact;

                    len = impactMap.values().iterator().next().length;

                    if (distr == null) {
                        distr = new double[len][histNumBins];
                    }

                    final double[] combWeights = new double[2];
                    boolean isSelf;
                    
                    for (SegmentWeight sw : swList) {
                        isSelf = key.equals(sw.key);
                        
                        final double[] impacts = impactMap.get(sw.key);

                        if (impacts != null) {
                            combWeights[0] =
                                adjustDistanceWeightWithOrientation(sw.weight, 0);
                            combWeights[1] =
                                adjustDistanceWeightWithOrientation(sw.weight, 60);

                            for (int i = 0; i < len; ++i) {
                                impact = impacts[i];
                                idx = mapToBin(impact);

                                for (int j = 0; j < len; ++j) {
                                    double combWeight = combWeights[j == i ? 0 : 1];
                                    
                                    if (isSelf) {
                                        // Only the key's own entry is raised to ego; other
                                        // neighbours keep their orientation weight.
                                        combWeight = Math.pow(combWeight, ego);
                                    }

                                    combWeight *= extraScalar;
                                    distr[j][idx] += combWeight;
                                }
                            }
                        }
                    }
                }

                return distr;
            }

            final double ego;
            final double extraScalar;
        }

        /**
         * Confidence variant without the ego power: the key's own entry is weighted like any other
         * neighbour.
         */
        class NoEgoYesZwsYesConf extends AddHoodDistrCore {
            NoEgoYesZwsYesConf(final double zeroWeightScale) {
                this(zeroWeightScale, 1);
            }
            
            NoEgoYesZwsYesConf(final double zeroWeightScale,
                               final double extraScalar) {
                this.zeroWeightScale = zeroWeightScale;
                this.extraScalar = extraScalar;
            }

            double[][] run(final String key,
                           final Map<String, double[]> impactAndConfMap,
                           double[][] distr) {
                double[] impactAndConfs;
                final List<SegmentWeight> swList = get(key);

                if (swList != null) {
                    int idx, len;
                    double conf;
                    double impact;

                    // Half the array length, as the second half holds confidences.
                    len = impactAndConfMap.values().iterator().next().length / 2;

                    if (distr == null) {
                        distr = new double[len][histNumBins];
                    }

                    final double[] distOrientWeights = new double[2];
                    
                    for (SegmentWeight sw : swList) {
                        impactAndConfs = impactAndConfMap.get(sw.key);

                        if (impactAndConfs != null) {
                            distOrientWeights[0] =
                                adjustDistanceWeightWithOrientation(sw.weight, 0);
                            distOrientWeights[1] =
                                adjustDistanceWeightWithOrientation(sw.weight, 60);

                            for (int i = 0, ii = len; i < len; ++i, ++ii) {
                                impact = impactAndConfs[i];
                                conf = impactAndConfs[ii];
                                idx = mapToBin(impact);

                                for (int j = 0; j < len; ++j) {
                                    double combWeight = conf * (distOrientWeights[j == i ? 0 : 1]);

                                    // Exact-zero impacts are scaled; negative ones are not.
                                    if (impact == 0D) {
                                        combWeight *= zeroWeightScale;
                                    }

                                    combWeight *= extraScalar;
                                    distr[j][idx] += combWeight;
                                }
                            }
                        }
                    }
                }

                return distr;
            }

            final double zeroWeightScale;
            final double extraScalar;
        }

        /**
         * Plain-impact variant with zero-impact scaling only.
         */
        class NoEgoYesZwsNoConf extends AddHoodDistrCore {
            NoEgoYesZwsNoConf(final double zeroWeightScale) {
                this(zeroWeightScale, 1);
            }
            
            NoEgoYesZwsNoConf(final double zeroWeightScale,
                              final double extraScalar) {
                this.zeroWeightScale = zeroWeightScale;
                this.extraScalar = extraScalar;
            }
            
            double[][] run(final String key,
                           final Map<String, double[]> impactMap,
                           double[][] distr) {
                final List<SegmentWeight> swList = get(key);

                if (swList != null) {
                    int idx, len;
                    double impact;

                    // Full array length, since there is no confidence half.
                    len = impactMap.values().iterator().next().length;

                    if (distr == null) {
                        distr = new double[len][histNumBins];
                    }

                    final double[] combWeights = new double[2];
                    
                    for (SegmentWeight sw : swList) {
                        final double[] impacts = impactMap.get(sw.key);

                        if (impacts != null) {
                            combWeights[0] =
                                adjustDistanceWeightWithOrientation(sw.weight, 0);
                            combWeights[1] =
                                adjustDistanceWeightWithOrientation(sw.weight, 60);

                            for (int i = 0; i < len; ++i) {
                                impact = impacts[i];
                                idx = mapToBin(impact);

                                for (int j = 0; j < len; ++j) {
                                    double combWeight = combWeights[j == i ? 0 : 1];

                                    if (impact == 0D) {
                                        combWeight *= zeroWeightScale;
                                    }

                                    combWeight *= extraScalar;
                                    distr[j][idx] += combWeight;
                                }
                            }
                        }
                    }
                }

                return distr;
            }

            final double zeroWeightScale;
            final double extraScalar;
        }

        /**
         * Confidence variant with only extraScalar applied, so the whole weight fits in one
         * product.
         */
        class NoEgoNoZwsYesConf extends AddHoodDistrCore {
            NoEgoNoZwsYesConf() {
                this(1);
            }
            
            NoEgoNoZwsYesConf(final double extraScalar) {
                this.extraScalar = extraScalar;
            }
            
            double[][] run(final String key,
                           final Map<String, double[]> impactAndConfMap,
                           double[][] distr) {
                double[] impactAndConfs;
                final List<SegmentWeight> swList = get(key);

                if (swList != null) {
                    int idx, len;
                    double conf;
                    double impact;

                    len = impactAndConfMap.values().iterator().next().length / 2;

                    if (distr == null) {
                        distr = new double[len][histNumBins];
                    }

                    final double[] distOrientWeights = new double[2];
                    
                    for (SegmentWeight sw : swList) {
                        impactAndConfs = impactAndConfMap.get(sw.key);

                        if (impactAndConfs != null) {
                            distOrientWeights[0] =
                                adjustDistanceWeightWithOrientation(sw.weight, 0);
                            distOrientWeights[1] =
                                adjustDistanceWeightWithOrientation(sw.weight, 60);

                            for (int i = 0, ii = len; i < len; ++i, ++ii) {
                                impact = impactAndConfs[i];
                                conf = impactAndConfs[ii];
                                idx = mapToBin(impact);

                                for (int j = 0; j < len; ++j) {
                                    // extraScalar times confidence times the 0 or 60 degree
                                    // weight, added to row j at the impact's bin.
                                    distr[j][idx] += extraScalar * conf * distOrientWeights[j == i ? 0 : 1];
                                }
                            }
                        }
                    }
                }

                return distr;
            }

            final double extraScalar;
        }
        
        /**
         * Plain-impact variant with only extraScalar applied.
         */
        class NoEgoNoZwsNoConf extends AddHoodDistrCore {
            NoEgoNoZwsNoConf() {
                this(1);
            }
            
            NoEgoNoZwsNoConf(final double extraScalar) {
                this.extraScalar = extraScalar;
            }
            
            double[][] run(final String key,
                           final Map<String, double[]> impactMap,
                           double[][] distr) {
                System.out.println(key);
                final List<SegmentWeight> swList = get(key);

                if (swList != null) {
                    int idx, len;
                    double impact;

                    // Full array length is taken from the map's first value.
                    len = impactMap.values().iterator().next().length;

                    if (distr == null) {
                        distr = new double[len][histNumBins];
                    }

                    final double[] combWeights = new double[2];
                    
                    for (SegmentWeight sw : swList) {
                        final double[] impacts = impactMap.get(sw.key);

                        if (impacts != null) {
                            combWeights[0] =
                                adjustDistanceWeightWithOrientation(sw.weight, 0);
                            combWeights[1] =
                                adjustDistanceWeightWithOrientation(sw.weight, 60);

                            for (int i = 0; i < len; ++i) {
                                impact = impacts[i];
                                idx = mapToBin(impact);

                                for (int j = 0; j < len; ++j) {
                                    if (j == 0 && i == 0) {
                                        System.out.printf("%s %f %f %f\n", sw.key, sw.weight, combWeights[0], combWeights[1]);
                                    }
                                    // Adds extraScalar times the same-dimension or cross-dimension
                                    // weight to row j at the impact's bin.
                                    distr[j][idx] += extraScalar * combWeights[j == i ? 0 : 1];
                                }
                            }
                        }
                    }
                }

                return distr;
            }

            final double extraScalar;
        }
    }
    
    /**
     * Maps each key to its weighted neighbours; get returns null for keys not present, and every
     * run treats that as no contribution.
     */
    private Map<String, List<SegmentWeight>> segHoodMap;
    /**
     * Bin count per histogram row; dist2Cdf and kolmogorovProb read exactly this many entries.
     */
    private final int histNumBins;
    private final int histMaxBin;
    /**
     * Base raised to the exponent from the angle difference; the cached gammaZero and gammaSixty
     * derive from it.
     */
    private final double orientInfluence;
    private final double gammaZero;
    private final double gammaSixty;
}
