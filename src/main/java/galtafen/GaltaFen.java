package galtafen;

/** AMT ForeSight, the main module. */
public class GaltaFen {

   /** What the group's fields hold: the level's name and price. */
   static class InputValues {
      String text = "";
      double number = Double.NaN;
   }

   /** The feed that the group's button selects. */
   static class PublisherFeed {
      String name = "";
      String address = "127.0.0.1";
   }
}
