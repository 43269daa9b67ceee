// Loads a small demo seed into an empty Parse database through the REST API (stack.sh does this with SEED=1).
const fs = require('fs');
const path = require('path');
const base = `http://127.0.0.1:${process.env.PARSE_PORT || 1337}/parse`;
const headers = { 'X-Parse-Application-Id': process.env.APP_ID || 'tordarel-app',
  'X-Parse-Master-Key': process.env.MASTER_KEY || 'tordarel-master-key' };
const art = (name) => fs.readFileSync(path.join(__dirname, '..', 'src', 'main', 'res', 'drawable', name));

async function call(method, url, body, type = 'application/json') {
  const res = await fetch(base + url, { method, headers: { ...headers, 'Content-Type': type },
    body: type === 'application/json' ? JSON.stringify(body) : body });
  if (!res.ok) throw new Error(`${method} ${url}: ${res.status} ${await res.text()}`);
  return res.json();
}
const file = async (name, png) => ({ __type: 'File', name: (await call('POST', `/files/${name}`, art(png), 'image/png')).name });
const add = async (cls, fields) => ({ __type: 'Pointer', className: cls, objectId: (await call('POST', `/classes/${cls}`, fields)).objectId });

(async () => {
  if ((await call('GET', '/classes/Settings?limit=1')).results.length) return console.log('seed: data already there');
  const logo = await file('logo.png', 'logo.png');
  const picture = await file('picture.png', 'dummy.png');
  await add('Settings', { Logo: logo, BlogText: 'Tordarel Journal', BlogImage: picture,
    AboutUs: '<h2>About Tordarel</h2><p>Fresh goods delivered to your door.</p>',
    TermsOfService: '<h2>Terms</h2><p>Orders are paid on delivery.</p>',
    ContactUs: '<h2>Contact</h2><p>Write to support@tordarel.app or start a chat.</p>' });
  const fruits = await add('Categories', { CategoryName: 'Fruits', CategoryImage: picture, isActive: true });
  const tea = await add('Categories', { CategoryName: 'Tea', CategoryImage: picture, isActive: true });
  const products = [];
  for (const [title, price, category] of [['Apples', 2.5, fruits], ['Pears', 3.2, fruits], ['Green Tea', 6.9, tea], ['Black Tea', 5.4, tea]]) {
    products.push(await add('Products', { ProductTitle: title, ProductPrice: price, ProductCategory: category,
      Description: `<p>${title}, <b>fresh</b> from the farm.</p>`, ShortDescription: `${title} in a 1 kg pack`,
      AdditionalInfo: 'Store in a cool, dry place.', Image1: picture, Image2: logo, Views: 0, TotalStock: 20, StockSold: 5 }));
  }
  await add('Slider', { Icon: logo, Heading: 'Fruit week', SubHeading: 'All fruits', ColorCode: '#FFE0B2', ClickType: 'CATEGORY', ClickId: fruits.objectId });
  await add('Slider', { Icon: picture, Heading: 'Tea of the day', SubHeading: 'Green Tea', ColorCode: '#C8E6C9', ClickType: 'PRODUCT', ClickId: products[2].objectId });
  await add('AppHomePageLayout', { SectionIndex: 1, Category: fruits, DoseHaveBanner: true, BannerImage: picture, BannerText: 'Fresh fruits' });
  await add('AppHomePageLayout', { SectionIndex: 2, Category: tea, DoseHaveBanner: false, Background: picture,
    Heading: 'Tea time', ButtonText: 'Shop tea', TextColor: '#1E6F5C' });
  await add('BlogPosts', { Title: 'How we pick apples', Description: '<p>Every morning we pick them by hand.</p>', Category: fruits, Image1: picture, Image2: logo });
  await add('BlogPosts', { Title: 'Brewing green tea', Description: '<p>Use water at 80 degrees.</p>', Category: tea, Image1: logo });
  console.log('seed loaded');
})().catch((e) => { console.error(e); process.exit(1); });
