/*
 * Part of the stand-in servers (stubs/): the catalogue that the stand-in store answers from,
 * read from stubs/server/catalogue.txt.
 */
package standin.server;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Catalogue {

    public static class Country {
        public String code, name, language;
    }

    public static class Category {
        public String id, parentId, name, description, imageUrl;
        public boolean top;
        public final List<Category> children = new ArrayList<>();
        public final List<Product> products = new ArrayList<>();
    }

    public static class Product {
        public String id, categoryId, name, shortDescription, longDescription, imageUrl, genre, studio;
        public String releaseDate;
        public int year;
        public final List<String[]> cast = new ArrayList<>();
        public final List<Sku> skus = new ArrayList<>();
        /** A TV episode's series, season name, season order, episode number and network; null for a film. */
        public String[] tv;
    }

    public static class Sku {
        public String id, productId, name, contentId, resolution;
        /** The content id of the MPEG-DASH stream, null when the SKU has none. */
        public String streamContentId;
        public long price, runtimeSeconds, size;
        /** A rental's terms, 0 for a bought SKU: hours to start watching, seconds to finish after the first play. */
        public long rentalHours, firstPlaySeconds;
        public int type;
    }

    public static class Account {
        public String signInId, password, country, language;
        public long accountId, age, level;
    }

    /** An NSX banner of the store top: its space, image and what it leads to. */
    public static class Banner {
        public int spaceId;
        public String imageUrl, targetType, targetId;
    }

    public final Map<String, Account> accounts = new LinkedHashMap<>();
    public final Map<String, Country> countries = new LinkedHashMap<>();
    public final Map<String, Category> categories = new LinkedHashMap<>();
    public final Map<String, Product> products = new LinkedHashMap<>();
    public final Map<String, Sku> skus = new LinkedHashMap<>();
    public final List<Banner> banners = new ArrayList<>();

    public static Catalogue load(Path file) throws IOException {
        Catalogue c = new Catalogue();
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split("\\|", -1);
            switch (f[0]) {
            case "country": {
                Country x = new Country();
                x.code = f[1]; x.name = f[2]; x.language = f[3];
                c.countries.put(x.code, x);
                break;
            }
            case "category": {
                Category x = new Category();
                x.id = f[1]; x.parentId = "-".equals(f[2]) ? null : f[2]; x.name = f[3];
                x.description = f[4]; x.imageUrl = f[5]; x.top = "1".equals(f[6]);
                c.categories.put(x.id, x);
                if (x.parentId != null) {
                    c.categories.get(x.parentId).children.add(x);
                }
                break;
            }
            case "product": {
                Product x = new Product();
                x.id = f[1]; x.categoryId = f[2]; x.name = f[3]; x.shortDescription = f[4];
                x.longDescription = f[5]; x.imageUrl = f[6]; x.genre = f[7]; x.releaseDate = f[8];
                x.year = Integer.parseInt(f[9]); x.studio = f[10];
                c.products.put(x.id, x);
                c.categories.get(x.categoryId).products.add(x);
                break;
            }
            case "cast":
                c.products.get(f[1]).cast.add(new String[] {f[2], f[3]});
                break;
            case "sku": {
                Sku x = new Sku();
                x.id = f[1]; x.productId = f[2]; x.name = f[3]; x.price = Long.parseLong(f[4]);
                x.type = Integer.parseInt(f[5]); x.contentId = f[6]; x.resolution = f[7];
                x.runtimeSeconds = Long.parseLong(f[8]); x.size = Long.parseLong(f[9]);
                x.streamContentId = "-".equals(f[10]) ? null : f[10];
                x.rentalHours = Long.parseLong(f[11]); x.firstPlaySeconds = Long.parseLong(f[12]);
                c.skus.put(x.id, x);
                c.products.get(x.productId).skus.add(x);
                break;
            }
            case "tv":
                c.products.get(f[1]).tv = new String[] {f[2], f[3], f[4], f[5], f[6]};
                break;
            case "account": {
                Account x = new Account();
                x.signInId = f[1]; x.password = f[2]; x.accountId = Long.parseLong(f[3]);
                x.age = Long.parseLong(f[4]); x.country = f[5]; x.language = f[6];
                x.level = Long.parseLong(f[7]);
                c.accounts.put(x.signInId, x);
                break;
            }
            case "banner": {
                Banner x = new Banner();
                x.spaceId = Integer.parseInt(f[1]); x.imageUrl = f[2]; x.targetType = f[3]; x.targetId = f[4];
                c.banners.add(x);
                break;
            }
            default:
                throw new IOException("unknown record: " + line);
            }
        }
        return c;
    }

    /** @return the categories without a parent, in file order. */
    public List<Category> roots() {
        List<Category> roots = new ArrayList<>();
        for (Category x : categories.values()) {
            if (x.parentId == null) {
                roots.add(x);
            }
        }
        return roots;
    }
}
