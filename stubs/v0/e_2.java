// Stand-in for the ad SDK, which no registry here serves: a plain type so that the ad-mediation types compile.
package v0;

public class e_2 {
}
