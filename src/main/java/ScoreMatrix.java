// IUPAC match scores and nearest-neighbour thermodynamic tables used by DesignP

public class ScoreMatrix
{
    // Index order of the codes, as in DesignP.toInd
    static final String seq = "ACGTUMRWSYKVHDBN";

    // The bases each code of seq stands for; U counts as T
    static final String[] bases = {"A", "C", "G", "T", "T", "AC", "AG", "AT", "CG", "CT", "GT",
        "ACG", "ACT", "AGT", "CGT", "ACGT"};

    // 1 where the two codes share a base, else 0
    static final int[][] matrix = new int[seq.length()][seq.length()];

    static
    {
        for (int i=0; i<seq.length(); i++)
        {
            for (int j=0; j<seq.length(); j++)
            {
                for (int k=0; k<bases[j].length(); k++)
                {
                    if (bases[i].indexOf(bases[j].charAt(k)) > -1) matrix[i][j] = 1;
                }
            }
        }
    }

    // Nearest-neighbour enthalpy (kcal/mol), [first base][next base] in A C G T order
    static final double[][] nnHMatrix = {
        {-7.9, -8.4, -7.8, -7.2},
        {-8.5, -8.0, -10.6, -7.8},
        {-8.2, -9.8, -8.0, -8.4},
        {-7.2, -8.2, -8.5, -7.9}};

    // Nearest-neighbour entropy (cal/K/mol), [first base][next base] in A C G T order
    static final double[][] nnSMatrix = {
        {-22.2, -22.4, -21.0, -20.4},
        {-22.7, -19.9, -27.2, -21.0},
        {-22.2, -24.4, -19.9, -22.4},
        {-21.3, -22.2, -22.7, -22.2}};
}
