package blocktrade;

/**
 * The block trades at one price (x1000): their total volume.
 */
public class PriceLevelTotal {

    private int price;
    private long allVolume;

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public long getAllVolume() {
        return allVolume;
    }

    public void setAllVolume(long allVolume) {
        this.allVolume = allVolume;
    }

    public void updateAllVolume(long volume) {
        allVolume += volume;
    }

}
